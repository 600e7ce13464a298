package org.fenvara.model;

/**
 * Type of {@link org.fenvara.model.TProperty}
 *
 * Type can be either simple schema types, or custom types, defined by end-user
 */
public interface Type extends NamedEntity  {

    /**
     * Delete this ontology type
     */
    public void delete();
}
