package com.adobe.acrobat.pdfobjstore;

import com.adobe.acrobat.tokenize.Tokenizer;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Object numbers to offsets, read from the classic cross-reference table that the last
 * startxref points to and from the earlier ones that each trailer's /Prev names, and the
 * trailer dictionary after the last one.
 */
class PDFObjMap {
    private final Hashtable<Integer, Integer> offsets = new Hashtable<>();
    final PDFReference trailer;

    PDFObjMap(PDFObjStore store, byte[] bytes) throws Exception {
        // startxref sits near the end, so only the last 1024 bytes are searched; a shorter file is
        // searched whole.
        int from = Math.max(0, bytes.length - 1024);
        // One char per byte, so an index in tail is a byte count from from.
        String tail = new String(bytes, from, bytes.length - from, StandardCharsets.ISO_8859_1);
        // Parsing starts at the last startxref in the tail.
        Tokenizer t = new PDFParser(store, bytes, from + tail.lastIndexOf("startxref")).t;
        // The first token is startxref itself and the second its offset.
        t.nextToken();
        t.nextToken();
        trailer = readSection(store, bytes, t.integerValue());
        // Without /Prev the file has one section.
        PDFReference prev = trailer.dictValue(null).get("Prev");
        while (prev != null) {
            prev = readSection(store, bytes, (Integer) prev.value).dictValue(null).get("Prev");
        }
    }

    /**
     * Reads the section at the given offset and returns its trailer. A section read before is a
     * later one of the file, so its entries, free ones too, stand over this section's.
     */
    private PDFReference readSection(PDFObjStore store, byte[] bytes, int at) throws Exception {
        PDFParser p = new PDFParser(store, bytes, at);
        Tokenizer t = p.t;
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
                // Skips the generation; the token after it is n or f.
                t.nextToken();
                // A free entry is kept as -1.
                offsets.putIfAbsent(first + i, t.literalValue().equals("n") ? offset : -1);
            }
        }
        // Steps past the trailer keyword so current() reads the trailer dictionary.
        t.nextToken();
        return p.current();
    }

    Integer offset(int objNum) {
        Integer offset = offsets.get(objNum);
        // Absent and free entries both give null.
        return offset == null || offset < 0 ? null : offset;
    }
}
