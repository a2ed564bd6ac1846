/*
 * The trailer dictionary stored in the object map; asking for it builds the map first if needed.
 */
package com.adobe.acrobat.pdfobjstore;

import com.adobe.pe.notify.Requester;

class VTrailerDict extends VPDFReference {
    private final VPDFObjMap map;

    VTrailerDict(VPDFObjMap map) {
        this.map = map;
    }

    protected PDFReference computeReference(Requester r) throws Exception {
        return map.peObjMapValue(r).trailer;
    }
}
