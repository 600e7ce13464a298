package org.fenvara.model.event;

/**
 * TPropertyListener listens events from TProperty
 */
public interface TPropertyListener {

    /**
     * Future for extension
     */
    void tPropertyCreated(TPropertyEvent tPropertyEvent);

    /**
     * Counterpart of tPropertyCreated, and takes the same event type.
     */
    void tPropertyDeleted(TPropertyEvent tPropertyEvent);
}
