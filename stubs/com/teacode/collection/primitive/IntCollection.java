/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.collection.primitive;

import com.teacode.collection.primitive.process.IntProcessor;

public interface IntCollection {
    int size();

    boolean isEmpty();

    boolean contains(int value);

    /**
     * A new array of the elements.
     */
    int[] toArray();

    /**
     * Returns false when the processor stopped the iteration.
     */
    boolean forEach(IntProcessor processor);
}
