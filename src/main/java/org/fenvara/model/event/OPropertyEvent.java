/*
 * Event given to OPropertyListener, built from a URI and an entity name.
 */
package org.fenvara.model.event;

public class OPropertyEvent extends NamedEntityEvent {

    public OPropertyEvent(String URI, String name) {
        super(URI, name);
    }
}
