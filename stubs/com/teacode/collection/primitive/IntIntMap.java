/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.collection.primitive;

/**
 * get gives null for a missing key.
 */
public interface IntIntMap {
    Integer get(int key);

    void put(int key, int value);

    int[] keys();

    void removeKey(int key);
}
