/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.util;

import java.util.HexFormat;

/**
 * Two hex digits per byte, handed on to java.util.HexFormat.
 */
public final class Hex {
    private Hex() {
    }

    public static String toHex(byte[] bytes) {
        return HexFormat.of().formatHex(bytes);
    }

    public static byte[] fromHex(String s) {
        return HexFormat.of().parseHex(s);
    }
}
