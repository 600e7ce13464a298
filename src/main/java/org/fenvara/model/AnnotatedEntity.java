package org.fenvara.model;

import java.util.List;

/**
 * Entities, that can be annotated via {@link #putAnnotation(String, String)} method
 *
 * @see NamedEntity
 */
public interface AnnotatedEntity {
    /**
     * The other annotation keys here are this URI followed by '#' and a local name, for example
     * TITLE.
     */
    public static final String MODEL_URI = "http://fenvara.org/model";
    public static final String TITLE = "http://fenvara.org/model#title";
    public static final String COMMENT = "http://fenvara.org/model#comment";
    /**
     * Cascade delete
     * <p>Applicable for: {@link OntClass}</p>
     */
    public static final String CASCADE = "http://fenvara.org/model#cascade";
    /**
     * The value that the CASCADE annotation is expected to hold.
     */
    public static final String CASCADE_DELETE_VALUE = "cascade-delete";

    /**
     * Minimal cardinality
     * <p>Applicable for: {@link OntClass}</p>
     */
    public static final String MIN_CARD = "http://fenvara.org/model#mincard";

    /**
     * Maximal cardinality
     * <p>Applicable for: {@link OntClass}</p>
     */
    public static final String MAX_CARD = "http://fenvara.org/model#maxcard";

    /**
     * List all annotation names of this entity
     *
     * @return list of annotation names
     */
    public List<String> getAnnotationNames();

    /**
     * Get annotation value by its name
     *
     * @param name annotation name
     * @return annotation value or {@code null} if such annotation is not set
     */
    public String getAnnotation(String name);

    /**
     * Set annotation value
     *
     * @param name  annotation name
     * @param value annotation value
     */
    public void putAnnotation(String name, String value);
}
