/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.util;

import java.io.IOException;

/**
 * Base64 with the standard alphabet and padding, on one line, handed on to java.util.Base64.
 */
public final class Base64 {
    private Base64() {
    }

    public static String encodeBytes(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    public static byte[] decode(String s) throws IOException {
        try {
            return java.util.Base64.getDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new IOException("Bad Base64: " + e.getMessage(), e);
        }
    }
}
