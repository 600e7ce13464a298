/*
 * Immutable event that identifies an ontology only by its URI, passed to OntoListener callbacks.
 */
package org.fenvara.model.event;

/**
 * Future for extension
 */
public class OntologyEvent {

    private final String URI;

    public OntologyEvent(String URI) {
        this.URI = URI;
    }

    public String getURI() {
        return URI;
    }
}
