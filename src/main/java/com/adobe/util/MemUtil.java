/*
 * Allocates zero-filled byte and char arrays of the given size.
 */
package com.adobe.util;

public class MemUtil {

    public static byte[] allocByte(int size) {
        return new byte[size];
    }

    public static char[] allocChar(int size) {
        return new char[size];
    }
}
