package com.adobe.acrobat.pdfobjstore;

import com.adobe.acrobat.tokenize.Tokenizer;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Object numbers to offsets, read from the classic cross-reference table that the last
 * startxref points to, and the trailer dictionary after it.
 */
class PDFObjMap {
    private final Hashtable<Integer, Integer> offsets = new Hashtable<>();
    final PDFReference trailer;

    PDFObjMap(PDFObjStore store, byte[] bytes) throws Exception {
        int from = Math.max(0, bytes.length - 1024);
        String tail = new String(bytes, from, bytes.length - from, StandardCharsets.ISO_8859_1);
        Tokenizer t = new PDFParser(store, bytes, from + tail.lastIndexOf("startxref")).t;
        t.nextToken();
        t.nextToken();
        PDFParser p = new PDFParser(store, bytes, t.integerValue());
        t = p.t;
        t.nextToken(); // xref
        // Each subsection is "first count" and count lines of "offset gen n|f"; "trailer" ends them.
        for (t.nextToken(); t.type() == Tokenizer.Integer; t.nextToken()) {
            int first = t.integerValue();
            t.nextToken();
            int count = t.integerValue();
            for (int i = 0; i < count; i++) {
                t.nextToken();
                int offset = t.integerValue();
                t.nextToken();
                t.nextToken();
                if (t.literalValue().equals("n")) {
                    offsets.put(first + i, offset);
                }
            }
        }
        t.nextToken();
        trailer = p.current();
    }

    Integer offset(int objNum) {
        return offsets.get(objNum);
    }
}
