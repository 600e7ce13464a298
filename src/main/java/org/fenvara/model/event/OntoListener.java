package org.fenvara.model.event;

/**
 * OntoListener listens events from Ontology
 */
public interface OntoListener {

    /**
     * Future for extension
     * @param event
     */
    void ontologyCreated(OntologyEvent event);

    /**
     * Ontology is renamed
     *
     * @param ontologyRenamedEvent rename event
     */
    void ontologyRenamed(OntologyRenamedEvent ontologyRenamedEvent);

    /**
     * Future for extension
     * @param event
     */
    void ontologyDeleted(OntologyEvent event);


}
