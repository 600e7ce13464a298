/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.collection.primitive;

import com.teacode.collection.primitive.process.IntObjectProcessor;

/**
 * get gives null for a missing key.
 */
public interface IntObjectMap<V> {
    V get(int key);

    V put(int key, V value);

    V removeKey(int key);

    int size();

    boolean isEmpty();

    void clear();

    boolean forEachEntry(IntObjectProcessor<? super V> processor);
}
