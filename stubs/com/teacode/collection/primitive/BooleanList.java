/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.collection.primitive;

import com.teacode.collection.primitive.process.BooleanProcessor;

public interface BooleanList {
    int size();

    boolean isEmpty();

    boolean forEach(BooleanProcessor processor);

    void add(boolean value);
}
