/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.collection.primitive;

/**
 * get gives null for a missing key.
 */
public interface IntByteMap {
    Byte get(int key);

    void put(int key, byte value);

    void removeKey(int key);
}
