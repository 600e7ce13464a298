/*
 * Object handle that reads class membership and property values from the worker by id and writes
 * values through worker.write(). Single-value getters take the first entry of the matching list.
 * Name-filtered property lookups scan all the properties the worker reports for the object.
 * Arguments of model types are cast to the box handle classes to get their ids.
 */
package org.telnerio.box.box2model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.TProperty;

public class BoxOntObject extends BoxNamedEntity implements OntObject {

    public BoxOntObject(BoxConnection con, int name) {
        super(con, name);
    }

    /**
     * The box keeps no annotations for objects, so an object has none to read.
     */
    @Override
    public String getAnnotation(String name) {
        return null;
    }

    @Override
    public Collection<OntClass> getOntClasses() {
        return con.wrapOntClasses(con.worker.classesDirect(fn));
    }

    @Override
    public Collection<OntClass> getAllOntClasses() {
        return con.wrapOntClasses(con.worker.classes(fn));
    }

    @Override
    public boolean isInstanceOf(OntClass cl) {
        // Checks against classes(fn), the same set getAllOntClasses returns, instead of the direct
        // classes.
        return BoxConnection.contains(con.worker.classes(fn), ((BoxOntClass) cl).fn);
    }

    @Override
    public Collection<TProperty> getAllTProperties() {
        return con.wrapTProperties(con.worker.tprops(fn));
    }

    @Override
    public Collection<OProperty> getAllOProperties() {
        return con.wrapOProperties(con.worker.oprops(fn));
    }

    @Override
    public Collection<TProperty> getTProperties(String name) {
        // Filters by local name only, so properties with that name from different ontologies are
        // all returned. No match gives an empty list.
        Collection<TProperty> r = getAllTProperties();
        Collection<TProperty> ret = new ArrayList(r.size());
        for (TProperty tprop : r) {
            if (tprop.getName().equals(name)) {
                ret.add(tprop);
            }
        }
        return ret;
    }

    @Override
    public Collection<OProperty> getOProperties(String name) {
        Collection<OProperty> r = getAllOProperties();
        Collection<OProperty> ret = new ArrayList(r.size());
        for (OProperty oprop : r) {
            if (oprop.getName().equals(name)) {
                ret.add(oprop);
            }
        }
        return ret;
    }

    @Override
    public void addOntClass(OntClass ontClass) {
        con.worker.write().addObjectClass(fn, ((BoxOntClass) ontClass).fn);
    }

    @Override
    public OntObject getOPropertyValue(OProperty prop) {
        // Returns the first value in list order, or null when the property has no value on this
        // object.
        List<OntObject> ret = this.getOPropertyValues(prop);
        if (ret.isEmpty()) {
            return null;
        } else {
            return ret.get(0);
        }
    }

    @Override
    public List<OntObject> getOPropertyValues(OProperty prop) {
        return con.wrapOntObjects(con.worker.objects(fn, ((BoxNamedEntity) prop).fn));
    }

    @Override
    public Collection<OntObject> getOwners(OProperty prop) {
        // The worker is called with the property id first and this object's id second, the reverse
        // of the order used by getOPropertyValues.
        return con.wrapOntObjects(con.worker.owners(((BoxNamedEntity) prop).fn, fn));
    }

    @Override
    public String getTPropertyString(TProperty prop) {
        List<String> ret = getTPropertyStrings(prop);
        if (ret.isEmpty()) {
            return null;
        } else {
            return ret.get(0);
        }
    }

    @Override
    public List<String> getTPropertyStrings(TProperty prop) {
        // Wraps the worker's array as a fixed-size list backed by that array.
        return Arrays.asList(con.worker.strings(fn, ((BoxNamedEntity) prop).fn));
    }

    @Override
    public void addOPropertyValue(OProperty prop, OntObject value) {
        con.worker.write().addObject(fn, ((BoxNamedEntity) prop).fn, ((BoxNamedEntity) value).fn);
    }

    @Override
    public void addOPropertyValue(OProperty prop, int index, OntObject value) {
        // This form passes the position to the writer, while the plain form leaves placement to
        // the writer.
        con.worker.write().addObject(fn, ((BoxNamedEntity) prop).fn, index, ((BoxNamedEntity) value).fn);
    }

    @Override
    public void removeOPropertyValue(OProperty prop, int index) {
        // Object and text values are removed by the same writer call, addressed by property id and
        // index.
        con.worker.write().removeValue(fn, ((BoxNamedEntity) prop).fn, index);
    }

    @Override
    public void addTPropertyString(TProperty prop, String value) {
        con.worker.write().addString(fn, ((BoxNamedEntity) prop).fn, value);
    }

    @Override
    public void addTPropertyString(TProperty prop, int index, String value) {
        con.worker.write().addString(fn, ((BoxNamedEntity) prop).fn, index, value);
    }

    @Override
    public void removeTPropertyValue(TProperty prop, int index) {
        con.worker.write().removeValue(fn, ((BoxNamedEntity) prop).fn, index);
    }

    @Override
    public void removeAllValues() {
        // Clears the values of every property of this object in one call. removeTValues and
        // removeOValues clear a single property through the same two-argument writer method.
        con.worker.write().removeValues(fn);
    }

    @Override
    public void removeTValues(TProperty tprop) {
        con.worker.write().removeValues(fn, ((BoxNamedEntity) tprop).fn);
    }

    @Override
    public void removeOValues(OProperty oprop) {
        con.worker.write().removeValues(fn, ((BoxNamedEntity) oprop).fn);
    }
}
