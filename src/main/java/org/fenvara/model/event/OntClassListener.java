package org.fenvara.model.event;

/**
 * OntClassListener listens events from OntClass
 */
public interface OntClassListener {

    /**
     * Future for extension
     */
    void ontClassCreated(OntClassEvent ontClassEvent);

    /**
     * Counterpart of ontClassCreated, and takes the same event type.
     */
    void ontClassDeleted(OntClassEvent ontClassEvent);
}
