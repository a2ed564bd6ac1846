package com.adobe.acrobat.pdfobjstore;

import com.adobe.pe.notify.Requester;

/**
 * The object "objNum genNum obj ... endobj" at the offset the cross-reference table gives; for
 * a stream, its dictionary. An object missing from the table is null.
 */
class VIndirectObjResolution extends VPDFObj {
    private final PDFIndirectObj ref;

    VIndirectObjResolution(PDFIndirectObj ref) {
        this.ref = ref;
    }

    protected PDFReference computeReference(Requester r) throws Exception {
        PDFObjStore store = ref.store;
        Integer offset = store.getMap(r).offset(ref.objNum);
        if (offset == null) {
            // An absent or free entry gives the PDF null.
            return new PDFReference(null);
        }
        PDFParser p = new PDFParser(store, store.getVByteArray().byteArrayValue(r).getBytes(), offset);
        // Skips "objNum genNum obj"; these numbers are not compared with ref.
        p.readUntil("obj");
        // The first object before endobj, or before stream.
        return p.readUntil("endobj").get(0).pdfReferenceValue(r);
    }
}
