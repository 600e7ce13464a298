/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.collection.primitive;

import com.teacode.collection.primitive.process.ObjectProcessor;

/**
 * get gives null for a missing key.
 */
public interface ObjectIntMap<K> {
    Integer get(K key);

    void put(K key, int value);

    boolean containsKey(K key);

    void removeKey(K key);

    boolean forEachKey(ObjectProcessor<? super K> processor);
}
