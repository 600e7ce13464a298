/*
 * Event given to OntObjectListener, built from a URI and an entity name.
 */
package org.fenvara.model.event;

public class OntObjectEvent extends NamedEntityEvent {

    public OntObjectEvent(String URI, String name) {
        super(URI, name);
    }
}
