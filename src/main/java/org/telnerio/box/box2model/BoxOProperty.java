/*
 * Handle for an object-valued property whose range is an ontology class, read and written through
 * the worker by id.
 */
package org.telnerio.box.box2model;

import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;

public class BoxOProperty extends BoxProperty implements OProperty {

    public BoxOProperty(BoxConnection con, int name) {
        super(con, name);
    }

    @Override
    public OntClass getRange() {
        return con.wrapOntClass(con.worker.range(fn));
    }

    @Override
    public void setRange(OntClass range) {
        // A null range is passed to the writer as a null id instead of being skipped.
        Integer r = null;
        if(range != null){
            r = ((BoxNamedEntity) range).fn;
        }
        con.worker.write().setRange(fn, r);
    }

}
