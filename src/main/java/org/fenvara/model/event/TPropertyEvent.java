/*
 * Event given to TPropertyListener, built from a URI and an entity name.
 */
package org.fenvara.model.event;

public class TPropertyEvent extends NamedEntityEvent {

    public TPropertyEvent(String URI, String name) {
        super(URI, name);
    }
}
