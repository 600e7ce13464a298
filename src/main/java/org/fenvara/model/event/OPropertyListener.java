package org.fenvara.model.event;

/**
 * OPropertyListener listens events from OProperty
 */
public interface OPropertyListener {

    /**
     * Future for extension
     */
    void oPropertyCreated(OPropertyEvent oPropertyEvent);

    /**
     * Counterpart of oPropertyCreated, and takes the same event type.
     */
    void oPropertyDeleted(OPropertyEvent oPropertyEvent);
}
