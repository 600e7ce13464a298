/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.collection.primitive.process;

/**
 * Visits one element; returning false stops the iteration.
 */
public interface BooleanProcessor {
    boolean process(boolean value);
}
