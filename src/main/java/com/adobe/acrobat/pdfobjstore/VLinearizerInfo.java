/*
 * Holds the PDFObjStore passed at construction and has no other behavior.
 */
package com.adobe.acrobat.pdfobjstore;

public class VLinearizerInfo {
    private final PDFObjStore store;

    public VLinearizerInfo(PDFObjStore store) {
        this.store = store;
    }
}
