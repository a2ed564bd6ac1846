package com.adobe.acrobat.util;

public class Util {

    /**
     * Makes a String with one char per byte, each byte read as 0 to 255.
     */
    public static String stringFromRawBytes(byte[] bytes) {
        // Never fails: ISO-8859-1 decodes every byte value.
        return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
