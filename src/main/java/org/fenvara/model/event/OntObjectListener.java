package org.fenvara.model.event;

/**
 * OntObjectListener listens events from OntObject
 */
public interface OntObjectListener {

    /**
     * Future for extension
     */
    void ontObjectCreated(OntObjectEvent ontObjectEvent);

    /**
     * Counterpart of ontObjectCreated, and takes the same event type.
     */
    void ontObjectDeleted(OntObjectEvent ontObjectEvent);
}
