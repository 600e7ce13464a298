package org.fenvara.model;

import java.util.Collection;
import java.util.List;

/**
 * Type property.
 *
 * Type propery is property, that ties object and particular value.
 *
 * @see OntClass
 */
public interface TProperty extends Property {

    /**
     * Get type of this simple property
     * @return This property's type
     */
    Type getRange();

    /**
     * Returns all values of this property
     *
     * @return Array of all values
     */
    List<String> getAllValues();

    /**
     * Returns all objects linking to this TProperty and have this value
     *
     * @param value Value for searching objects
     * @return Array of objects that point to value through this property
     */
    Collection<OntObject> getOwners(String value);

    /**
     * Modify range of type property
     *
     * @param range New range for this type property
     */
    void setRange(Type range);


}
