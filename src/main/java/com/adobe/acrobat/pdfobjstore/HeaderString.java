/*
 * Computes the document's first line from its bytes; VObject computes it on the first request and
 * keeps it.
 */
package com.adobe.acrobat.pdfobjstore;

import com.adobe.acrobat.bytearray.VByteArray;
import com.adobe.pe.notify.Requester;
import com.adobe.pe.vtypes.VString;

import java.nio.charset.StandardCharsets;

/**
 * The document's first line, such as "%PDF-1.4", without its end of line.
 */
class HeaderString extends VString {
    private final VByteArray vByteArray;

    HeaderString(VByteArray vByteArray) {
        this.vByteArray = vByteArray;
    }

    protected String computeString(Requester r) throws Exception {
        byte[] b = vByteArray.byteArrayValue(r).getBytes();
        int i = 0;
        // Stops at the first CR or LF, or at the end: for "%PDF-1.4\r\n" i ends at 8, and
        // ISO-8859-1 keeps one char per byte.
        while (i < b.length && b[i] != '\r' && b[i] != '\n') {
            i++;
        }
        return new String(b, 0, i, StandardCharsets.ISO_8859_1);
    }
}
