/* Replacement of outside code: the OWL API 2 types that OWLAPI.java calls (not served by any registry), handing the work on to OWL API 5. */
package org.semanticweb.owl.model;

import java.net.URI;

import org.semanticweb.owlapi.model.IRI;

public class OWLDataFactory {
    private final org.semanticweb.owlapi.model.OWLDataFactory factory;

    OWLDataFactory(org.semanticweb.owlapi.model.OWLDataFactory factory) {
        this.factory = factory;
    }

    private static OWLAxiom axiom(org.semanticweb.owlapi.model.OWLAxiom axiom) {
        return new OWLAxiom(axiom, null);
    }

    public OWLClass getOWLClass(URI uri) {
        return new OWLClass(factory.getOWLClass(IRI.create(uri)));
    }

    public OWLClass getOWLThing() {
        return new OWLClass(factory.getOWLThing());
    }

    public OWLIndividual getOWLIndividual(URI uri) {
        return new OWLIndividual(factory.getOWLNamedIndividual(IRI.create(uri)));
    }

    public OWLDataProperty getOWLDataProperty(URI uri) {
        return new OWLDataProperty(factory.getOWLDataProperty(IRI.create(uri)));
    }

    public OWLObjectProperty getOWLObjectProperty(URI uri) {
        return new OWLObjectProperty(factory.getOWLObjectProperty(IRI.create(uri)));
    }

    public OWLDataType getOWLDataType(URI uri) {
        return new OWLDataType(factory.getOWLDatatype(IRI.create(uri)));
    }

    public OWLAxiom getOWLSubClassAxiom(OWLClass subClass, OWLClass superClass) {
        return axiom(factory.getOWLSubClassOfAxiom(subClass.get(), superClass.get()));
    }

    public OWLAnnotation getOWLLabelAnnotation(String label) {
        return new OWLAnnotation(factory.getRDFSLabel(label));
    }

    public OWLAnnotation getCommentAnnotation(String comment) {
        return new OWLAnnotation(factory.getRDFSComment(comment));
    }

    public OWLAxiom getOWLEntityAnnotationAxiom(OWLEntity entity, OWLAnnotation annotation) {
        return axiom(factory.getOWLAnnotationAssertionAxiom(entity.entity.getIRI(), annotation.annotation));
    }

    public OWLAxiom getOWLOntologyAnnotationAxiom(OWLOntology ontology, OWLAnnotation annotation) {
        // The ontology argument is ignored in this stub, unlike OWL API 2, whose ontology
        // annotation axiom names the ontology it annotates; here the annotation lands on whichever
        // ontology OWLOntologyManager.addAxiom is later given.
        return new OWLAxiom(null, annotation.annotation);
    }

    public OWLAxiom getOWLDataPropertyDomainAxiom(OWLDataProperty property, OWLClass domain) {
        return axiom(factory.getOWLDataPropertyDomainAxiom(property.get(), domain.get()));
    }

    public OWLAxiom getOWLDataPropertyRangeAxiom(OWLDataProperty property, OWLDataRange range) {
        return axiom(factory.getOWLDataPropertyRangeAxiom(property.get(), range.range()));
    }

    public OWLAxiom getOWLObjectPropertyDomainAxiom(OWLObjectProperty property, OWLClass domain) {
        return axiom(factory.getOWLObjectPropertyDomainAxiom(property.get(), domain.get()));
    }

    public OWLAxiom getOWLObjectPropertyRangeAxiom(OWLObjectProperty property, OWLClass range) {
        return axiom(factory.getOWLObjectPropertyRangeAxiom(property.get(), range.get()));
    }

    public OWLAxiom getOWLClassAssertionAxiom(OWLIndividual individual, OWLClass cl) {
        return axiom(factory.getOWLClassAssertionAxiom(cl.get(), individual.get()));
    }

    public OWLAxiom getOWLObjectPropertyAssertionAxiom(OWLIndividual subject, OWLObjectProperty property, OWLIndividual object) {
        return axiom(factory.getOWLObjectPropertyAssertionAxiom(property.get(), subject.get(), object.get()));
    }

    public OWLConstant getOWLTypedConstant(String value, OWLDataType type) {
        return new OWLConstant(factory.getOWLLiteral(value, type.range()));
    }

    public OWLConstant getOWLUntypedConstant(String value) {
        return new OWLConstant(factory.getOWLLiteral(value, ""));
    }

    public OWLAxiom getOWLDataPropertyAssertionAxiom(OWLIndividual subject, OWLDataProperty property, OWLConstant value) {
        return axiom(factory.getOWLDataPropertyAssertionAxiom(property.get(), subject.get(), value.literal));
    }
}
