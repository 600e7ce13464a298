/*
 * Event given to OntClassListener, built from a URI and an entity name.
 */
package org.fenvara.model.event;

public class OntClassEvent extends NamedEntityEvent {

    public OntClassEvent(String URI, String name) {
        super(URI, name);
    }
}
