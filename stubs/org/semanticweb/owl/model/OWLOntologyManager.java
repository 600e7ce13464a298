/* Replacement of outside code: the OWL API 2 types that OWLAPI.java calls (not served by any registry), handing the work on to OWL API 5. */
package org.semanticweb.owl.model;

import java.net.URI;

import org.semanticweb.owlapi.formats.RDFXMLDocumentFormat;
import org.semanticweb.owlapi.model.IRI;

public class OWLOntologyManager {
    private final org.semanticweb.owlapi.model.OWLOntologyManager manager;

    public OWLOntologyManager(org.semanticweb.owlapi.model.OWLOntologyManager manager) {
        this.manager = manager;
    }

    public OWLDataFactory getOWLDataFactory() {
        return new OWLDataFactory(manager.getOWLDataFactory());
    }

    public OWLOntology createOntology(URI uri) throws Exception {
        return new OWLOntology(manager.createOntology(IRI.create(uri)));
    }

    public void addAxiom(OWLOntology ontology, OWLAxiom axiom) {
        manager.applyChange(axiom.change(ontology.ontology));
    }

    /**
     * Saves as RDF/XML.
     */
    public void saveOntology(OWLOntology ontology, URI uri) throws Exception {
        manager.saveOntology(ontology.ontology, new RDFXMLDocumentFormat(), IRI.create(uri));
    }

    public void saveOntology(OWLOntology ontology, OWLOntologyFormat format, URI uri) throws Exception {
        manager.saveOntology(ontology.ontology, format.format, IRI.create(uri));
    }
}
