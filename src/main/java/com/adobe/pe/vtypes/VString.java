/*
 * Base for a lazily computed string: computeString runs on the first request only, and stringValue
 * returns the kept result afterward.
 */
package com.adobe.pe.vtypes;

import com.adobe.pe.notify.Requester;

public abstract class VString extends VObject {

    protected abstract String computeString(Requester r) throws Exception;

    protected final Object compute(Requester r) throws Exception {
        return computeString(r);
    }

    public String stringValue(Requester r) throws Exception {
        return (String) objectValue(r);
    }
}
