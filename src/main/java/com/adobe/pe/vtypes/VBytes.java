/*
 * Base for a lazily computed byte array: computeBytes runs on the first request, and bytesValue
 * returns the kept array afterward.
 */
package com.adobe.pe.vtypes;

import com.adobe.pe.notify.Requester;

public abstract class VBytes extends VObject {

    protected abstract byte[] computeBytes(Requester r) throws Exception;

    protected final Object compute(Requester r) throws Exception {
        return computeBytes(r);
    }

    public byte[] bytesValue(Requester r) throws Exception {
        return (byte[]) objectValue(r);
    }
}
