package org.fenvara.model.event;

/**
 * An event about a named entity: the URI of its ontology and its name in it.
 */
public class NamedEntityEvent {

    private final String URI;

    private final String name;

    public NamedEntityEvent(String URI, String name) {
        this.URI = URI;
        this.name = name;
    }

    public String getURI() {
        return URI;
    }

    public String getName() {
        return name;
    }
}
