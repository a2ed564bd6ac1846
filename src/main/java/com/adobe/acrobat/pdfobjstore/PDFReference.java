package com.adobe.acrobat.pdfobjstore;

import com.adobe.acrobat.util.Util;
import com.adobe.pe.notify.Requester;

/**
 * A PDF object. A direct one holds its value: null, Boolean, Integer, Float, byte[] for a
 * string, String for a name, PDFDict or PDFArray. An indirect one (PDFIndirectObj) resolves
 * to its object first.
 */
public class PDFReference {
    final Object value;

    PDFReference(Object value) {
        this.value = value;
    }

    /**
     * A direct object is its own resolution; PDFIndirectObj resolves first.
     */
    public PDFReference pdfReferenceValue(Requester r) throws Exception {
        return this;
    }

    public PDFDict dictValue(Requester r) throws Exception {
        // Throws ClassCastException for an object of another type; a PDF null gives null.
        return (PDFDict) pdfReferenceValue(r).value;
    }

    public PDFArray arrayValue(Requester r) throws Exception {
        return (PDFArray) pdfReferenceValue(r).value;
    }

    public byte[] bytesValue(Requester r) throws Exception {
        return (byte[]) pdfReferenceValue(r).value;
    }

    public String toString() {
        if (value instanceof String) {
            // Names get their '/' back, for example /Catalog.
            return "/" + value;
        }
        if (value instanceof byte[]) {
            return "(" + Util.stringFromRawBytes((byte[]) value) + ")";
        }
        // Arrays print as a Vector, for example [0, 0, 100, 100]; a PDF null prints null.
        return String.valueOf(value);
    }
}
