package org.fenvara.model;

/**
 * Base interface for root ontology entities
 *
 * All root entities belongs to an ontology and have name
 */
public interface NamedEntity extends AnnotatedEntity  {

    /**
     * Return ontology for this entity
     *
     * @return Ontology object to which this NamedEntity belongs to
     */
    Ontology getOntology();

    /**
     * Return simple name of entity without URI
     *
     * @return Name of this NamedEntity
     */
    String getName();

    /**
     * Set this entity name without URI
     *
     * @param name Name of this NamedEntity
     */
    void setName(String name);

    /**
     * Returns name with URI
     *
     * @return URI with Name of this NamedEntity
     */
    String getFullName();

    /**
     * Delete NamedEntity
     */
    void delete();
}
