package com.adobe.pe.vtypes;

import com.adobe.pe.notify.Requester;

/**
 * A value given to the constructor, or computed by a subclass on its first request and kept.
 */
public class VObject {
    private Object value;
    /**
     * Kept apart from value, so a computed null is kept and not computed again.
     */
    private boolean known;

    public VObject(Object value) {
        this.value = value;
        known = true;
    }

    protected VObject() {
    }

    protected Object compute(Requester r) throws Exception {
        return null;
    }

    protected final Object objectValue(Requester r) throws Exception {
        if (!known) {
            // If compute throws, known stays false and the next request tries again.
            value = compute(r);
            known = true;
        }
        return value;
    }
}
