package org.fenvara.model.event;

/**
 * NamedEntityListener listens named entities events
 */
public interface NamedEntityListener {

    /**
     * NamedEntity is renamed
     */
    void namedEntityRenamed(NamedEntityRenamedEvent namedEntityRenamedEvent);
}
