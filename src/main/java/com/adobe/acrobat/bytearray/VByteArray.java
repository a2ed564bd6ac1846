/*
 * A VObject whose value is fixed at construction as a ByteArray over the given bytes;
 * byteArrayValue casts that value back.
 */
package com.adobe.acrobat.bytearray;

import com.adobe.pe.notify.Requester;
import com.adobe.pe.vtypes.VObject;

/**
 * A document's bytes.
 */
public class VByteArray extends VObject {

    public VByteArray(byte[] bytes) {
        super(new ByteArray(bytes));
    }

    public ByteArray byteArrayValue(Requester r) throws Exception {
        return (ByteArray) objectValue(r);
    }
}
