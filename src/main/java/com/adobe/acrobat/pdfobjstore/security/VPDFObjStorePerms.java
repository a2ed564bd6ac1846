/*
 * Holds the PDFObjStore passed at construction; it has no other state or behavior.
 */
package com.adobe.acrobat.pdfobjstore.security;

import com.adobe.acrobat.pdfobjstore.PDFObjStore;

public class VPDFObjStorePerms {
    private final PDFObjStore store;

    public VPDFObjStorePerms(PDFObjStore store) {
        this.store = store;
    }
}
