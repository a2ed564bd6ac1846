/*
 * Builds the document's object map from its bytes on the first request and keeps it; peObjMapValue
 * then returns that same map.
 */
package com.adobe.acrobat.pdfobjstore;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.vtypes.VObject;

class VPDFObjMap extends VObject {
    private final PDFObjStore store;

    VPDFObjMap(PDFObjStore store) {
        this.store = store;
    }

    protected Object compute(Requester r) throws Exception {
        return new PDFObjMap(store, store.getVByteArray().byteArrayValue(r).getBytes());
    }

    PDFObjMap peObjMapValue(Requester r) throws Exception {
        return (PDFObjMap) objectValue(r);
    }
}
