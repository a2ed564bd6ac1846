/*
 * Base for lazily computed PDF objects: VObject calls computeReference once, and pdfReferenceValue
 * returns the kept result, even when it is null.
 */
package com.adobe.acrobat.pdfobjstore;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.vtypes.VObject;

public abstract class VPDFReference extends VObject {

    protected abstract PDFReference computeReference(Requester r) throws Exception;

    protected final Object compute(Requester r) throws Exception {
        return computeReference(r);
    }

    public PDFReference pdfReferenceValue(Requester r) throws Exception {
        return (PDFReference) objectValue(r);
    }
}
