package org.fenvara.model;

import java.util.Collection;

import org.telnerio.box.BoxWorker;

/**
 * Base interface for communication with model.
 * <p/>
 * This interface provides common methods for connections
 */
public interface Connection {

    /**
     * Access to ontologies
     *
     * @param name ontology name
     * @return ontology or null if not found
     */
    Ontology getOntology(String name);

    /**
     * List all ontologies
     *
     * @return collection of ontologies
     */
    Collection<Ontology> getOntologies();

    /**
     * Close model work session
     * <p/>
     * All changes will be applied to the model
     */
    void close();

    /**
     * Close model work session. but changes will be discarded
     */
    void closeRollback();

    /**
     * Return closed state of model worker connection
     * <p/>
     * If connection is closed, then it is senseless to do any model operation
     *
     * @return {@code true} if connection is closed, or {@code false} overwise
     */
    boolean isClosed();

    /**
     * Get {@link OntClass} by its full name
     * <p/>
     * Full name of entity is formed from ontology URI and entity name
     *
     * @param fullName entity full name
     * @return entity or null if no such entity exists in the ontology
     */
    OntClass getOntClassByFullName(String fullName);

    /**
     * Get {@link OProperty} by its full name
     * <p/>
     * Full name of entity is formed from ontology URI and entity name
     *
     * @param fullName entity full name
     * @return entity or null if no such entity exists in the ontology
     */
    OProperty getOPropertyByFullName(String fullName);

    /**
     * Get {@link TProperty} by its full name
     * <p/>
     * Full name of entity is formed from ontology URI and entity name
     *
     * @param fullName entity full name
     * @return entity or null if no such entity exists in the ontology
     */
    TProperty getTPropertyByFullName(String fullName);

    /**
     * Get {@link OntObject} by its full name
     * <p/>
     * Full name of entity is formed from ontology URI and entity name
     *
     * @param fullName entity full name
     * @return entity or null if no such entity exists in the ontology
     */
    OntObject getOntObjectByFullName(String fullName);

    /**
     * Get {@link Type} by its full name
     * <p/>
     * Full name of entity is formed from ontology URI and entity name
     *
     * @param fullName entity full name
     * @return entity or null if no such entity exists in the ontology
     */
    Type getTypeByFullName(String fullName);

    /**
     * Get {@link NamedEntity} by its full name
     * <p/>
     * Full name of entity is formed from ontology URI and entity name
     *
     * @param fullName entity full name
     * @return entity or null if no such entity exists in the ontology
     */
    NamedEntity getEntity(String fullName);

    /**
     * Create a new named ontology
     *
     * @param name Name of ontology being created
     * @return Newly created Ontology object
     */
    Ontology createOntology(String name);

    /**
     * MMapHelper treats a null result, or any exception thrown here, as a connection without map
     * support.
     */
    BoxWorker getWorker();
}
