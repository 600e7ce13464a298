/* Replacement of outside code: the OWL API 2 types that OWLAPI.java calls (not served by any registry), handing the work on to OWL API 5. */
package org.semanticweb.owl.model;

public class OWLClass extends OWLEntity {
    OWLClass(org.semanticweb.owlapi.model.OWLClass entity) {
        super(entity);
    }

    org.semanticweb.owlapi.model.OWLClass get() {
        return (org.semanticweb.owlapi.model.OWLClass) entity;
    }
}
