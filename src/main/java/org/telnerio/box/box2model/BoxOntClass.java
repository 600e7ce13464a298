/*
 * Class handle that answers hierarchy, membership and property queries by asking the worker about
 * this class's id. Plain getters use the worker's Direct calls, and the All variants use the calls
 * without that suffix. The connection wraps the returned ids into handles.
 */
package org.telnerio.box.box2model;

import java.util.Collection;

import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.TProperty;

public class BoxOntClass extends BoxNamedEntity implements OntClass {

    public BoxOntClass(BoxConnection con, int name) {
        super(con, name);
    }

    @Override
    public Collection<OntClass> getSuperClasses() {
        return con.wrapOntClasses(con.worker.classesDirect(fn));
    }

    @Override
    public Collection<OntClass> getAllSuperClasses() {
        return con.wrapOntClasses(con.worker.classes(fn));
    }

    @Override
    public Collection<OntClass> getSubClasses() {
        return con.wrapOntClasses(con.worker.subclassesDirect(fn));
    }

    @Override
    public Collection<OntObject> getOntObjects() {
        return con.wrapOntObjects(con.worker.objectsDirect(fn));
    }

    @Override
    public Collection<OntObject> getAllOntObjects() {
        return con.wrapOntObjects(con.worker.objects(fn));
    }

    @Override
    public Collection<TProperty> getTProperties() {
        return con.wrapTProperties(con.worker.tpropsDirect(fn));
    }

    @Override
    public Collection<TProperty> getAllTProperties() {
        return con.wrapTProperties(con.worker.tprops(fn));
    }

    @Override
    public Collection<OProperty> getOProperties() {
        return con.wrapOProperties(con.worker.opropsDirect(fn));
    }

    @Override
    public Collection<OProperty> getAllOProperties() {
        return con.wrapOProperties(con.worker.oprops(fn));
    }

    @Override
    public boolean isSubclassOf(OntClass superClass) {
        // Tests membership in the set from classes(fn), not in the direct parents only. The
        // argument must be a BoxOntClass or the cast fails.
        return BoxConnection.contains(con.worker.classes(fn), ((BoxOntClass) superClass).fn);
    }

    @Override
    public void addSubClass(OntClass ontClass) {
        // This class is passed first as the parent and the argument second as the child, which
        // matches how createOntClass attaches a new class to its parents.
        con.worker.write().addSubclass(fn, ((BoxOntClass) ontClass).fn);
    }
}
