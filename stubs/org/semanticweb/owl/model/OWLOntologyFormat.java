/* Replacement of outside code: the OWL API 2 types that OWLAPI.java calls (not served by any registry), handing the work on to OWL API 5. */
package org.semanticweb.owl.model;

import org.semanticweb.owlapi.model.OWLDocumentFormat;

/**
 * The format an ontology is saved in.
 */
public class OWLOntologyFormat {
    final OWLDocumentFormat format;

    protected OWLOntologyFormat(OWLDocumentFormat format) {
        this.format = format;
    }
}
