/*
 * Declares how listeners are registered and removed for six kinds of event: ontologies, classes,
 * object properties, type properties, objects and entity renames. Each listener type has one add
 * method and one matching remove method.
 */
package org.fenvara.model.event;

public interface ListenerManager {

    void addOntoListener(OntoListener ontoListener);

    void removeOntoListener(OntoListener ontoListener);

    void addOntClassListener(OntClassListener ontClassListener);

    void removeOntClassListener(OntClassListener ontClassListener);

    void addOPropertyListener(OPropertyListener oPropertyListener);

    void removeOPropertyListener(OPropertyListener oPropertyListener);

    void addTPropertyListener(TPropertyListener tPropertyListener);

    void removeTPropertyListener(TPropertyListener tPropertyListener);

    void addOntObjectListener(OntObjectListener ontObjectListener);

    void removeOntObjectListener(OntObjectListener ontObjectListener);

    void addNamedEntityListener(NamedEntityListener namedEntityListener);

    void removeNamedEntityListener(NamedEntityListener namedEntityListener);

}
