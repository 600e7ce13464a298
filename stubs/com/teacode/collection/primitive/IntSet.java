/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.collection.primitive;

/**
 * Ints without duplicates, in the order of their first insertion.
 */
public interface IntSet extends IntCollection {
    boolean add(int value);

    void addAll(int[] values);

    boolean removeValue(int value);

    int getAny();
}
