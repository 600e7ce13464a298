/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.bml;

import java.util.Collection;
import java.util.Iterator;

/**
 * An iterator over a collection of known size whose elements are converted by process() while
 * they are read; BML.save writes it as a list.
 */
public abstract class DefaultSizedListIterator<T> implements Iterator<Object> {
    private final Iterator<? extends T> iterator;
    private final int size;

    public DefaultSizedListIterator(Collection<? extends T> collection) {
        iterator = collection.iterator();
        size = collection.size();
    }

    protected abstract Object process(T o);

    public int size() {
        return size;
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public Object next() {
        return process(iterator.next());
    }
}
