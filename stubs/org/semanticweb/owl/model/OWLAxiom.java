/* Replacement of outside code: the OWL API 2 types that OWLAPI.java calls (not served by any registry), handing the work on to OWL API 5. */
package org.semanticweb.owl.model;

import org.semanticweb.owlapi.model.AddOntologyAnnotation;
import org.semanticweb.owlapi.model.OWLOntologyChange;

/**
 * An axiom, or an annotation of the ontology itself, which OWL API 5 keeps apart from axioms.
 */
public class OWLAxiom {
    private final org.semanticweb.owlapi.model.OWLAxiom axiom;
    private final org.semanticweb.owlapi.model.OWLAnnotation ontologyAnnotation;

    OWLAxiom(org.semanticweb.owlapi.model.OWLAxiom axiom, org.semanticweb.owlapi.model.OWLAnnotation ontologyAnnotation) {
        this.axiom = axiom;
        this.ontologyAnnotation = ontologyAnnotation;
    }

    OWLOntologyChange change(org.semanticweb.owlapi.model.OWLOntology ontology) {
        if (axiom != null)
            return new org.semanticweb.owlapi.model.AddAxiom(ontology, axiom);
        return new AddOntologyAnnotation(ontology, ontologyAnnotation);
    }
}
