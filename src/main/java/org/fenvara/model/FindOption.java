/*
 * Chooses whether Ontology.find requires all search values or any one.
 */
package org.fenvara.model;

public enum FindOption {
    AND,
    OR
}
