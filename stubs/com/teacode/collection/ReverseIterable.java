/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.collection;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * Iterates a list from its last element to its first.
 */
public class ReverseIterable<T> implements Iterable<T> {
    private final List<T> list;

    public ReverseIterable(List<T> list) {
        this.list = list;
    }

    public Iterator<T> iterator() {
        final ListIterator<T> it = list.listIterator(list.size());
        return new Iterator<T>() {
            public boolean hasNext() {
                return it.hasPrevious();
            }

            public T next() {
                return it.previous();
            }
        };
    }
}
