/*
 * Wraps a byte array, storing the given reference as is, with its own ByteArraySource that counts
 * the array's holders.
 */
package com.adobe.acrobat.bytearray;

public class ByteArray {
    private final byte[] bytes;
    private final ByteArraySource source = new ByteArraySource();

    public ByteArray(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public ByteArraySource getByteArraySource() {
        return source;
    }
}
