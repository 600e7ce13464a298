/*
 * Immutable event that records an ontology's URI before and after a rename, as passed to
 * OntoListener.ontologyRenamed.
 */
package org.fenvara.model.event;

/**
 * Future event/
 */
public class OntologyRenamedEvent {

    private final String oldURI;

    private final String newURI;

    public OntologyRenamedEvent(String oldURI, String newURI) {
        this.oldURI = oldURI;
        this.newURI = newURI;
    }

    public String getOldURI() {
        return oldURI;
    }

    public String getNewURI() {
        return newURI;
    }
}
