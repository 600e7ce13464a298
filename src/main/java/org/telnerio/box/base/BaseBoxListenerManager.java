/*
 * Keeps event listeners in a synchronized linked list that subclasses share. Adding inserts at
 * index 0, so iteration sees the most recently added listener first. Removing drops the first
 * equal entry.
 */
package org.telnerio.box.base;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.telnerio.box.BoxEventListener;
import org.telnerio.box.BoxListenerManager;

public abstract class BaseBoxListenerManager implements BoxListenerManager {
    protected final List<BoxEventListener> eventListeners =
        Collections.synchronizedList(new LinkedList<BoxEventListener>());

    public final void addActionListener(final BoxEventListener listener) {
        eventListeners.add(0, listener);
    }

    public final void removeActionListener(final BoxEventListener listener) {
        eventListeners.remove(listener);
    }
}
