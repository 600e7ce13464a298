package org.fenvara.model;

/**
 * Object property
 *
 * Object property tie one Ontology object to another Ontology object and names this link
 *
 * @see OntClass
 */
public interface OProperty extends Property {

    /**
     * Get range of this object property
     *
     * @return Range of this object property
     */
    OntClass getRange();

    /**
     * Modify range of object property
     *
     * @param range New range of this object property
     */
    void setRange(OntClass range);

}
