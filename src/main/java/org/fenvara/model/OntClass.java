package org.fenvara.model;

import java.util.Collection;

/**
 * Ontology Class
 *
 * Ontology class represents concept of object and its properties and super classes.
 *
 * @see Ontology
 */
public interface OntClass extends NamedEntity  {

    /**
     * Get direct (not including superclasses of parent) superclasses of class
     *
     * @return Array of OntClass
     */
    Collection<OntClass> getSuperClasses();

    /**
     * Get all superclasses including supercalsses of parents
     *
     * @return Array of OntClass
     */
    Collection<OntClass> getAllSuperClasses();

    /**
     * Returns all subclasses of this exac class
     *
     * @return Array of OntClass that are subclasses of this exact class
     */
    Collection<OntClass> getSubClasses();

    /**
     * Get direct not including subclasses ontology objects
     *
     * @return Array of OntObject in this OntClass
     */
    Collection<OntObject> getOntObjects();

    /**
     * Get all ontology objects of this class, including subclasses
     *
     * @return Array of OntObject in this OntClass
     */
    Collection<OntObject> getAllOntObjects();

    /**
     * Get all TProperties that are directly in this class, not including superclasses
     *
     * @return Array of TProperty, that are in this class
     */
    Collection<TProperty> getTProperties();

    /**
     * Get all TProperties of this class, including those inherited from superclasses
     *
     * @return  Array of TProperty that are in this and superclasses
     */
    Collection<TProperty> getAllTProperties();

    /**
     * Get all OProperties that are directly in this class, not including superclasses
     *
     * @return Array of OProperty, that are in this class
     */
    Collection<OProperty> getOProperties();

    /**
     * Get all OProperties of this class, including those inherited from superclasses
     *
     * @return Array of OProperty that are in this and superclasses
     */
    Collection<OProperty> getAllOProperties();

    /**
     * Checks if this class is subclass of passed class.
     *
     * If passed <code>ontClass</code> is <code>null</code>, then the result is <code>false</code>.
     *
     * @param ontClass Class that is checked if this is subclass of
     * @return Boolean whether this class is subclass of passed class
     */
    boolean isSubclassOf(OntClass ontClass);

    /**
     * Add passed class as a subclass of this class
     *
     * @param name OntClass to become a subclass
     */
    void addSubClass(OntClass name);

    /**
     * Delete this ontology class
     *
     * All linked subclasses must be deleted before this class is deleted
     */
    void delete();
}
