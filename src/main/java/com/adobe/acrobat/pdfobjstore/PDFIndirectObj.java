/*
 * An indirect reference that resolves lazily through its store; equality and hashing use only the
 * object and generation numbers.
 */
package com.adobe.acrobat.pdfobjstore;

import com.adobe.pe.notify.Requester;

/**
 * A reference "objNum genNum R"; equal and hashed by its two numbers.
 */
public class PDFIndirectObj extends PDFReference {
    final int objNum;
    final short genNum;
    final PDFObjStore store;
    private VPDFObj resolution;

    public PDFIndirectObj(int objNum, short genNum, PDFObjStore store) {
        super(null);
        this.objNum = objNum;
        this.genNum = genNum;
        this.store = store;
    }

    public PDFReference pdfReferenceValue(Requester r) throws Exception {
        // The resolution is made on the first call and kept; as a VObject it parses the object
        // only once.
        if (resolution == null) {
            resolution = store.createIndirectObjResolution(this);
        }
        return resolution.pdfReferenceValue(r);
    }

    public boolean equals(Object o) {
        return o instanceof PDFIndirectObj && ((PDFIndirectObj) o).objNum == objNum
            && ((PDFIndirectObj) o).genNum == genNum;
    }

    public int hashCode() {
        // For 12 0 R the hash is 12*31 + 0 = 372; the short genNum widens to int.
        return objNum * 31 + genNum;
    }

    public String toString() {
        return objNum + " " + genNum + " R";
    }
}
