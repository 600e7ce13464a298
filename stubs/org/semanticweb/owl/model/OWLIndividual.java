/* Replacement of outside code: the OWL API 2 types that OWLAPI.java calls (not served by any registry), handing the work on to OWL API 5. */
package org.semanticweb.owl.model;

public class OWLIndividual extends OWLEntity {
    OWLIndividual(org.semanticweb.owlapi.model.OWLNamedIndividual entity) {
        super(entity);
    }

    org.semanticweb.owlapi.model.OWLNamedIndividual get() {
        return (org.semanticweb.owlapi.model.OWLNamedIndividual) entity;
    }
}
