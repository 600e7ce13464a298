package org.fenvara.model;

/**
 * Base interface for properties of ontology
 *
 * @see OProperty
 * @see TProperty
 */
public interface Property  extends NamedEntity {
    /**
     * Get domain, to which this property belongs to
     *
     * @return Class of domain
     */
    OntClass getDomain();

    /**
     * Get minimum cardinality of this property
     *
     * @return Minimum cardinality of this property
     */
    Integer getMinCardinality();

    /**
     * Get maximum cardinality of this property
     *
     * @return Maximum cardinality of this property
     */
    Integer getMaxCardinality();

    /**
     * Delete property
     */
    public void delete();

    /**
     * Updates domain of property
     *
     * @param newDomain new domain of property
     */
    void setDomain(OntClass newDomain);


}
