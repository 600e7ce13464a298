/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.collection.primitive;

/**
 * Ordered ints, duplicates kept.
 */
public interface IntList extends IntCollection {
    void add(int value);

    void addAll(int[] values);

    int get(int index);

    /**
     * Position of the value at or after fromIndex, -1 if absent.
     */
    int indexOf(int fromIndex, int value);
}
