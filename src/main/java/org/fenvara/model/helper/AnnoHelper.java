package org.fenvara.model.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.fenvara.model.OntClass;

/**
 * Annotation helper. Stores all needed functionality for working with annotations
 *
 */
public class AnnoHelper {

    /**
     * Gets annotation value of specified name of passed class
     * <p/>
     * This method similar to {@link org.fenvara.model.NamedEntity#getAnnotation(String)} with
     * addition of check of superclasses: if the annotation is not set on the passed classes, their
     * direct superclasses are checked, then their superclasses and so forth, level by level.
     *
     * @param entity passed class
     * @param key    passed annotation key
     * @return first found annotation value or {@code null}
     */
    public static String getAnnotationInh(OntClass entity, String key) {
        return getAnnotationInh(Collections.singleton(entity), key);
    }

    /**
     * Searches breadth-first, one level at a time. Example: C has parents A then B, and only B
     * sets the key, so B's value is returned, even if A's own parent sets it too. An empty
     * collection returns null.
     */
    public static String getAnnotationInh(Collection<OntClass> rootEntities, String key) {
        Collection<OntClass> entities = rootEntities;
        while (!entities.isEmpty()) {
            for (OntClass entity : entities) {
                String value = entity.getAnnotation(key);
                if (value != null) {
                    return value;
                }
            }
            // Duplicates are not removed, so a shared ancestor can be checked more than once. The
            // result does not change.
            List<OntClass> superClasses = new ArrayList<OntClass>();
            for (OntClass entity : entities) {
                superClasses.addAll(entity.getSuperClasses());
            }
            entities = superClasses;
        }
        return null;
    }
}
