/*
 * Tests the Tokenizer on PDF syntax: token type codes and string forms, mark and reset, raw reads
 * after a token, and edge cases of strings, numbers, names and errors. The tokens helper prints
 * each token as type:value until EOF.
 */
package com.adobe.acrobat.tokenize;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class TokenizerTest {

    static Tokenizer tok(String s, boolean type1) throws Exception {
        return new Tokenizer(new ByteArrayInputStream(s.getBytes(StandardCharsets.ISO_8859_1)), type1, true);
    }

    /** Each token up to EOF as its type, ':' and its string form. */
    static String tokens(String s, boolean type1) throws Exception {
        Tokenizer t = tok(s, type1);
        StringBuilder b = new StringBuilder();
        for (t.nextToken(); t.type() != Tokenizer.EOF; t.nextToken()) {
            b.append(b.length() == 0 ? "" : " ").append(t.type()).append(':').append(t.stringValue());
        }
        return b.toString();
    }

    @Test
    void tokenizesPdfSyntax() throws Exception {
        // The expected output shows the codes 4 name, 2 integer, 3 real, 1 string and 5 literal;
        // #20 in the name becomes a space, and the % comment yields no token.
        assertEquals("4:/Na me 2:12 3:-3.5 1:a(b)\n 1:Hi 5:<< 5:>> 5:[ 5:] 5:-| 5:true",
            tokens("/Na#20me 12 -3.5 (a\\(b\\)\\n) <48 69> << >> [ ] -| % note\ntrue", false));

        Tokenizer t = tok("1 2 3 rest", false);
        t.nextToken();
        t.mark(100);
        t.nextToken();
        t.nextToken();
        // reset returns to the mark set after the first token, so the next token read is 2.
        t.reset();
        t.nextToken();
        assertEquals(2, t.integerValue());
        // After a token, read continues with the raw byte that follows it.
        assertEquals(' ', t.read());
        byte[] b = new byte[4];
        assertEquals(4, t.read(b, 0, 4));
        assertEquals("3 re", new String(b, StandardCharsets.ISO_8859_1));
    }

    @Test
    void edgeCasesFromComments() throws Exception {
        assertEquals("1:\u00a0", tokens("<A>", false));
        assertEquals("1:S4 1:ab 1:q", tokens("(\\1234) (a\\\r\nb) (\\q)", false));
        assertEquals("2:0 3:0.0 5:) 2:5", tokens("- 0.0000000001 ) %c\r5", false));
        assertEquals("1:a(b 5:c 5:)", tokens("(a(b)c)", false));
        assertEquals("1:a(b)c 3:125.0", tokens("(a(b)c) 1.25e2", true));
        // A name keeps 127 chars after the slash; the remaining three become a literal.
        assertEquals("4:/" + "x".repeat(127) + " 5:xxx", tokens("/" + "x".repeat(130), false));
        Tokenizer t = tok("2.5", false);
        t.nextToken();
        // integerValue on a real rounds, so 2.5 gives 3.
        assertEquals(3, t.integerValue());
        assertThrows(TokenizerException.class, () -> tokens("/a#00", false));
        assertThrows(TokenizerException.class, () -> tokens("<4G>", false));
        assertThrows(EOFException.class, () -> tokens("(abc", false));
    }
}
