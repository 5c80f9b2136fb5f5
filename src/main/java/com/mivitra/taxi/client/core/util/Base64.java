package com.mivitra.taxi.client.core.util;

/**
 * Base64 text for binary data sent in JSON, such as the avatar image.
 */
public class Base64 {

    /**
     * Standard Base64 of the bytes on one line, with padding and no line breaks.
     */
    public static String encodeBytes(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }
}
