/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.util;

import java.util.HashMap;
import java.util.logging.Logger;

/**
 * Gives one shared instance for equal strings.
 */
public class StringCompressor {
    private static Logger logger = Logger.getLogger(StringCompressor.class.getName());
    private final HashMap<String, String> strings = new HashMap<String, String>();
    private int calls;

    public String string(String s) {
        if (s == null)
            return null;
        calls++;
        String shared = strings.putIfAbsent(s, s);
        return shared == null ? s : shared;
    }

    public void logStats() {
        logger.info("Strings: " + calls + ", distinct: " + strings.size());
    }
}
