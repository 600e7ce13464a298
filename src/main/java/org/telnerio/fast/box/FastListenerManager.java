package org.telnerio.fast.box;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telnerio.box.BoxEventListener;
import org.telnerio.box.base.BaseBoxListenerManager;
import org.telnerio.box.event.BoxEvent;
import org.telnerio.fast.action.WriteAction;
import org.telnerio.fast.event.ActionListener;

/**
 * Hands the actions of each commit to the box listeners as events, at once and in the committing
 * thread. A failing listener is logged and does not stop the others.
 */
class FastListenerManager extends BaseBoxListenerManager implements ActionListener {

    private static Logger logger = Logger.getLogger(FastListenerManager.class.getName());

    private volatile boolean closed = false;

    @Override
    public void actionsExecuted(List<WriteAction> actions) {
        if (closed) {
            return;
        }
        List<BoxEvent> events = new ArrayList<BoxEvent>(actions.size());
        for (WriteAction action : actions) {
            if (action instanceof BoxEvent) {
                events.add((BoxEvent) action);
            }
        }
        List<BoxEventListener> listeners;
        synchronized (eventListeners) {
            listeners = new ArrayList<BoxEventListener>(eventListeners);
        }
        for (BoxEventListener listener : listeners) {
            try {
                listener.process(events);
            } catch (Throwable e) {
                logger.log(Level.SEVERE, "Box listener failed", e);
            }
        }
    }

    void close() {
        closed = true;
    }
}
