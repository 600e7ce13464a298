/* Replacement of outside code: the OWL API 2 types that OWLAPI.java calls (not served by any registry), handing the work on to OWL API 5. */
package org.semanticweb.owl.model;

import org.semanticweb.owlapi.model.OWLDatatype;

public class OWLDataType extends OWLEntity implements OWLDataRange {
    OWLDataType(OWLDatatype entity) {
        super(entity);
    }

    public OWLDatatype range() {
        return (OWLDatatype) entity;
    }
}
