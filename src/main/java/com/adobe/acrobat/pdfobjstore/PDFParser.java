/*
 * Turns a document's bytes, from a given offset on, into PDFReference values. current builds the
 * value that begins with the token just read, and for << or [ it calls readUntil, which reads
 * tokens and calls current again until the closing literal. Callers step over keywords themselves
 * through the exposed Tokenizer. Each "num gen R" is replaced by the store's shared
 * PDFIndirectObj.
 */
package com.adobe.acrobat.pdfobjstore;

import com.adobe.acrobat.tokenize.Tokenizer;

import java.io.ByteArrayInputStream;
import java.util.Vector;

/**
 * Reads PDF objects with the Tokenizer from an offset in a document's bytes.
 */
class PDFParser {
    final Tokenizer t;
    private final PDFObjStore store;

    PDFParser(PDFObjStore store, byte[] bytes, int offset) throws Exception {
        this.store = store;
        t = new Tokenizer(new ByteArrayInputStream(bytes, offset, bytes.length - offset));
    }

    /**
     * Reads objects up to the literal end, or up to "stream"; "objNum genNum R" becomes one
     * PDFIndirectObj.
     */
    Vector<PDFReference> readUntil(String end) throws Exception {
        Vector<PDFReference> v = new Vector<>();
        for (;;) {
            t.nextToken();
            // Other token types count as "", so only a literal ends the list; "stream" ends any
            // list and leaves the stream data unread.
            String lit = t.type() == Tokenizer.Literal ? t.literalValue() : "";
            if (lit.equals(end) || lit.equals("stream")) {
                return v;
            }
            if (lit.equals("R")) {
                // The two values before R are taken off the list, generation first, so [3, 0]
                // followed by R becomes the store's single 3 0 R.
                int gen = (Integer) v.remove(v.size() - 1).value;
                int num = (Integer) v.remove(v.size() - 1).value;
                v.add(store.getPDFIndirectObj(num, (short) gen));
            } else {
                v.add(current());
            }
        }
    }

    /**
     * The object that starts with the current token.
     */
    PDFReference current() throws Exception {
        switch (t.type()) {
        case Tokenizer.Integer:
            return new PDFReference(t.integerValue());
        case Tokenizer.Real:
            return new PDFReference(t.realValue());
        case Tokenizer.String:
            return new PDFReference(t.bytesValue());
        case Tokenizer.Name:
            return new PDFReference(t.nameValue());
        case Tokenizer.Literal:
            String lit = t.literalValue();
            if (lit.equals("<<")) {
                PDFDict d = new PDFDict();
                Vector<PDFReference> v = readUntil(">>");
                // Items pair as key then value; an odd last key is dropped, and a repeated key
                // keeps the later value.
                for (int i = 0; i + 1 < v.size(); i += 2) {
                    d.put((String) v.get(i).value, v.get(i + 1));
                }
                return new PDFReference(d);
            }
            if (lit.equals("[")) {
                PDFArray a = new PDFArray();
                a.addAll(readUntil("]"));
                return new PDFReference(a);
            }
            if (lit.equals("true") || lit.equals("false")) {
                return new PDFReference(Boolean.valueOf(lit));
            }
            if (lit.equals("null")) {
                return new PDFReference(null);
            }
            throw new Exception("Unexpected " + lit + " at " + t.tokenStart());
        }
        throw new java.io.EOFException();
    }
}
