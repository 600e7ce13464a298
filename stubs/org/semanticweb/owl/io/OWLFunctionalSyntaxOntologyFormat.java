/* Replacement of outside code: the OWL API 2 types that OWLAPI.java calls (not served by any registry), handing the work on to OWL API 5. */
package org.semanticweb.owl.io;

import org.semanticweb.owl.model.OWLOntologyFormat;
import org.semanticweb.owlapi.formats.FunctionalSyntaxDocumentFormat;

public class OWLFunctionalSyntaxOntologyFormat extends OWLOntologyFormat {
    public OWLFunctionalSyntaxOntologyFormat() {
        super(new FunctionalSyntaxDocumentFormat());
    }
}
