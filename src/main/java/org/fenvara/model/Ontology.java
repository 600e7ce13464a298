package org.fenvara.model;

import java.util.Collection;

/**
 * Root model entities are stored in ontologies
 *
 * URI of the ontology is used for the link to the ontology as well other methods
 *
 * {@link Connection} provides access and control to all entities of ontologies
 *
 * @see Connection
 */
public interface Ontology extends AnnotatedEntity {

    /**
     * Return URI of the ontology
     *
     * @return URI of the ontology
     */
    String getURI();

    /**
     * Get one Type of object by name, without URI part
     *
     * This method returns the ontology type with given name or {@code null}
     *
     * @param name Simple name of Type without URI
     * @return Type if exists or  {@code null}
     */
    Type getType(String name);

    /**
     * Get all types in ontology
     *
     * @return Array of all Type in this ontology
     */
    Collection<Type> getAllTypes();

    /**
     * Get one OntClass of object by name, without URI part
     *
     *
     * @param name Simple name of class without URI
     * @return OntClass if exists or {@code null}
     */
    OntClass getOntClass(String name);

    /**
     * Get all OntClasses in the ontology
     *
     * @return Array of all OntClasses of ontology
     */
    Collection<OntClass> getOntClasses();

    /**
     * Get basic OntClasses in the ontology
     *
     * @return Array of basic OntClasses of ontology
     */
    Collection<OntClass> getBasicOntClasses();

    /**
     * Get one OProperty of object by name, without URI part
     *
     * @param name Simple name of Object Property without URI
     * @return OProperty if exists or null
     */
    OProperty getOProperty(String name);

    /**
     * Get all object properties that are defined in the ontology
     *
     * @return Array of all OProperties of ontology
     */

    Collection<OProperty> getAllOProperties();

    /**
     * Get one TProperty of object by name, without URI part
     *
     * @param name Simple name of Type Property without URI
     * @return TProperty or null
     */
    TProperty getTProperty(String name);

    /**
     * Get all type properties that are defined in the ontology
     *
     * @return Array of all TProperties of ontology
     */
    Collection<TProperty> getAllTProperties();

    /**
     * Get OntObject of object by name, without URI part
     *
     * @param name Simple name of object of ontology
     * @return OntObject
     */
    OntObject getOntObject(String name);

    /**
     * Get all OntObject that are defined in the ontology
     *
     * @return Array of all OntObject in ontology
     */
    Collection<OntObject> getAllOntObjects();

    /**
     * Create simple schema Type, based on current ontology
     *
     * @param name Name of Type to be created
     * @return Type, created with passed name
     */
    Type createType(String name);

    /**
     * Creates, tie to its parent, and returns new OntClass for current ontology
     *
     * @param name Name of the new OntClass
     * @param parent Parent classes for new OntClass
     * @return New OntClass
     */
    OntClass createOntClass(String name, OntClass... parent);

    /**
     * Creates new OntObject in current ontology
     *
     * @param name Name of the new object
     * @param values Vararg of values to be added to the created object
     */
    OntObject createOntObject(String name, Object... values);
    /**
     * If the first argument is a String, Java picks the more specific createOntObject(String,
     * Object...) overload, so that String is always taken as the name.
     */
    OntObject createOntObject(Object... cld);

    /**
     * Create simple object property
     *
     * @param name Name of OProperty
     * @param domainClass OntClass, that has this property
     * @param range OntClass, that is available through this property
     * @param minCard Minimum cardinality of this property
     * @param maxCard Maximum cardinality of this property
     */
    OProperty createOProperty(String name, OntClass domainClass, OntClass range, Integer minCard, Integer maxCard);

    /**
     * Create simple string property.
     *
     * @param name Name of TProperty
     * @param domainClass OntClass that has this TProperty
     * @param range Type of Property
     * @param minCard Minimum cardinality of this property
     * @param maxCard Maximum cardinality of this property
     */
    TProperty createTProperty(String name, OntClass domainClass, Type range, Integer minCard, Integer maxCard);
    /**
     * Two int cardinalities select this overload, because an exact primitive match wins.
     */
    TProperty createTProperty(String name, OntClass domainClass, String type, int minCard, int maxCard);
    /**
     * A null or Integer maxCard can only reach this overload. The int version cannot take null,
     * and a String type does not fit the Type-range version.
     */
    TProperty createTProperty(String name, OntClass domainClass, String type, int minCard, Integer maxCard);

    /**
     * Set a new URI name for the current ontology
     *
     * @param uri a new URI for the ontology
     */
    void setURI(String uri);

    /**
     * Delete a current ontology from the ontology list
     *
     * Only empty ontologies can be deleted
     */
    void delete();

    /**
     * Finds entities in this ontology using
     * @param option - how to combine the return values of search by the values of tproperies:
     * AND - all search values should be found in the object
     * OR - at least one search value should be found in the object
     * @param values - sequential search values in any order
     * @return collection of found objects
     */
    Collection<OntObject> find(FindOption option, String... values);
}
