package com.adobe.acrobat.bytearray;

/**
 * Where a ByteArray's bytes come from; counts the holders of those bytes.
 */
public class ByteArraySource {
    /**
     * Starts at 0; decRefCount has no lower bound, so unmatched calls go negative.
     */
    private int refCount;

    public void incRefCount() {
        refCount++;
    }

    public void decRefCount() {
        refCount--;
    }

    public int getRefCount() {
        return refCount;
    }
}
