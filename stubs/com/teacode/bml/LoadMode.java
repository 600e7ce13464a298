/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.bml;

/**
 * How BML.load gives lists back.
 */
public enum LoadMode {
    /**
     * A list is read back as Object[].
     */
    LIST_AS_ARRAY
}
