/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.collection.primitive;

/**
 * get gives null for a missing key.
 */
public interface CharObjectMap<V> {
    V get(char key);

    void put(char key, V value);

    int size();
}
