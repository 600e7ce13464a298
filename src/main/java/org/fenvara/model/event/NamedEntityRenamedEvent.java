/*
 * Immutable rename event that carries an entity's URI and its old and new names. All three values
 * are set once in the constructor and read through getters.
 */
package org.fenvara.model.event;

/**
 * Future event/
 */
public class NamedEntityRenamedEvent {

    private final String URI;

    private final String oldName;

    private final String newName;

    public NamedEntityRenamedEvent(String URI, String oldName, String newName) {
        this.URI = URI;
        this.oldName = oldName;
        this.newName = newName;
    }

    public String getURI() {
        return URI;
    }

    public String getOldName() {
        return oldName;
    }

    public String getNewName() {
        return newName;
    }
}
