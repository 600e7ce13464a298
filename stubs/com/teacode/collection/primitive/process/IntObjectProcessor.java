/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.collection.primitive.process;

/**
 * Visits one entry; returning false stops the iteration.
 */
public interface IntObjectProcessor<T> {
    boolean process(int key, T value);
}
