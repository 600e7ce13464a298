/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.collection.primitive;

import com.teacode.collection.primitive.process.LongProcessor;

public interface LongList {
    int size();

    boolean isEmpty();

    long[] toArray();

    boolean forEach(LongProcessor processor);

    void add(long value);
}
