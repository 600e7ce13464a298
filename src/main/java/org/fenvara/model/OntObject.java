package org.fenvara.model;

import java.util.Collection;
import java.util.List;

/**
 * Object of the ontology
 *
 * @see org.fenvara.model.OntClass
 */
public interface OntObject extends NamedEntity {

    /**
     * List of direct classes of this object
     *
     * @return Array of direct classes connected to this object
     */
    Collection<OntClass> getOntClasses();

    /**
     * List of all classes of this object, including superclasses of its classes
     *
     * @return Array of all classes connected to this object
     */
    Collection<OntClass> getAllOntClasses();

    /**
     * Checks if this object is instance of passed ontClass
     *
     * If ontClass is null or does not have any relation to this class, then result is <code>false</code>
     *
     * @param ontClass OntClass that is checked if it is any class of
     * @return Boolean if this objects belong to passed ontClass
     */
    boolean isInstanceOf(OntClass ontClass);

    /**
     * Get all TProperties that belong to this object
     *
     * Array of TProperties, that belong to this object, that includes properties of all its superclasses and their superclasses
     * @return Array of all TProperties belong to this object
     */
    Collection<TProperty> getAllTProperties();

    /**
     * Get all OProperties that belong to this object
     *
     * @return Array of all OProperties belong to this object
     */
    Collection<OProperty> getAllOProperties();

    /**
     * Get all TProperties of this object with given name
     *
     * @param propertyName Name of property to get
     */
     Collection<TProperty> getTProperties(String propertyName);

    /**
     * Get all OProperties of this object with given name
     *
     * @param propertyName Name of property to get
     */
     Collection<OProperty> getOProperties(String propertyName);

    /**
     * Links this and given OntClass
     *
     * Adds a new class for this object
     *
     * @param ontClass Class that is added as a class for this object
     */
    void addOntClass(OntClass ontClass);

    /**
     * Returns object connected to this object through OProperty
     *
     * @param property  Object property
     * @return  Object that property points: connected to this object through object property
     */
    OntObject getOPropertyValue(OProperty property);

    /**
     * Returns all objects connected to this object through OProperty
     *
     * @param property Object property
     * @return Array of objects that property points: connected to this object through object property
     */
    List<OntObject> getOPropertyValues(OProperty property);

    /**
     * Return set of objects that are connected to this object by passed OProperty.
     * This function will return empty Array if this object is not connected to OProperty
     *
     * @param property Conntected Object property
     * @return Array of objects that linked to this object by OProperty
     */
    Collection<OntObject> getOwners(OProperty property);

    /**
     * Get value of a single string property connected to this object
     * Will return null if property does not exist
     *
     * @param property simple string property
     * @return String value of property
     */
    String getTPropertyString(TProperty property);

    /**
     * Get value of all value of multivalue property connected to this object
     * Will return empty Array if property does not exist
     *
     * @param property simple string multivalue property
     * @return Value of multivalue property
     */
    List<String> getTPropertyStrings(TProperty property);

    /**
     * Tie another object through an object property
     *
     * @param property OProperty to connect two objects
     * @param value New value of object property to add
     */
    void addOPropertyValue(OProperty property, OntObject value);

    /**
     * Tie another object through an existing object property with given point index
     *
     * @param property OProperty to connect two objects
     * @param index Array index where to add new value
     * @param value New value of object property to add
     */
    void addOPropertyValue(OProperty property, int index, OntObject value);

    /**
     * Remove  object property
     *
     * @param property OProperty to remove
     * @param index Arrau index to remove
     */
    void removeOPropertyValue(OProperty property, int index);

    /**
     * Add string value to simple single TProperty
     *
     * @param property Simple single TProperty
     * @param value New value
     */
    void addTPropertyString(TProperty property, String value);

    /**
     * Add string value to simple multi Property
     *
     * @param property Simple multi TProperty
     * @param index Array index in property to add new value
     * @param value New value of object property to add
     */
    void addTPropertyString(TProperty property, int index, String value);

    /**
     * Remove string value from simple multi TProperty
     *
     * @param property Simple multi property
     * @param index Array index in property to be removed
     */
    void removeTPropertyValue(TProperty property, int index);

    /**
     * Delete this object
     */
    void delete();

    /**
     * Delete all property values (object and strings) of this object
     */
    void removeAllValues();

    /**
     * Removes all values of the string property in the object
     */
    void removeTValues(TProperty property);

    /**
     * Removes all values of object property in the object
     */
    void removeOValues(OProperty property);
}
