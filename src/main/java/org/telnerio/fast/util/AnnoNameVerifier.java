package org.telnerio.fast.util;

import org.telnerio.box.Box;

/**
 * Maps annotation names of older versions to the current ones.
 */
public class AnnoNameVerifier {

    private static final String OLD_MODEL_PREFIX = "org.fenvara.model.";

    private static final String MODEL_PREFIX = "http://fenvara.org/model#";

    /**
     * A full name (with '#') stays; "org.fenvara.model.Title" becomes
     * "http://fenvara.org/model#title"; any other name gets the Box.LEGACY_NAME prefix. Null stays
     * null.
     */
    public static String getNewName(String name) {
        if (name == null || name.indexOf('#') >= 0)
            return name;
        if (name.startsWith(OLD_MODEL_PREFIX))
            return MODEL_PREFIX + name.substring(OLD_MODEL_PREFIX.length()).toLowerCase();
        return Box.LEGACY_NAME + name;
    }
}
