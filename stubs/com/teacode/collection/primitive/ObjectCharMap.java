/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.collection.primitive;

/**
 * get gives null for a missing key.
 */
public interface ObjectCharMap<K> {
    Character get(K key);

    void put(K key, char value);
}
