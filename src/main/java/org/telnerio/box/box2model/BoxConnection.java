/*
 * Adapts the model's Connection interface to a BoxWorker: the worker resolves names to int ids,
 * and each id is wrapped in a lightweight Box* handle that keeps a reference back to this
 * connection. Those handles read and write through the connection's worker field, and every change
 * goes through worker.write(). The worker is the only shared state. close commits and then closes
 * it, closeRollback closes it without committing, and both clear the field so isClosed reports
 * true.
 */
package org.telnerio.box.box2model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.fenvara.model.Connection;
import org.fenvara.model.NamedEntity;
import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.Type;
import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;
import org.telnerio.box.exception.NotFoundException;

public class BoxConnection implements Connection {

    /**
     * Every handle created here reads this field directly. It is set to null once the connection
     * is closed, which is what isClosed tests.
     */
    public BoxWorker worker;

    public BoxConnection(BoxWorker worker) {
        this.worker = worker;
    }

    @Override
    public Ontology getOntology(String uri) {
        return wrapOntology(worker.resolve(uri, Entity.ONTOLOGY));
    }

    @Override
    public Collection<Ontology> getOntologies() {
        return wrapOntologies(worker.ontologies());
    }

    @Override
    public boolean isClosed() {
        return worker == null;
    }

    @Override
    public void close() {
        // The commit has to come before close, since the worker is released afterwards. Clearing
        // the field then marks the connection as closed.
        worker.commit();
        worker.close();
        worker = null;
    }

    /**
     * Closes the connection without committing changes.
     */
    public void closeRollback() {
        worker.close();
        worker = null;
    }

    @Override
    public OntClass getOntClassByFullName(String fullName) {
        return wrapOntClass(worker.resolve(fullName, Entity.ONTCLASS));
    }

    @Override
    public OProperty getOPropertyByFullName(String fullName) {
        return wrapOProperty(worker.resolve(fullName, Entity.OPROPERTY));
    }

    @Override
    public TProperty getTPropertyByFullName(String fullName) {
        return wrapTProperty(worker.resolve(fullName, Entity.TPROPERTY));
    }

    @Override
    public OntObject getOntObjectByFullName(String fullName) {
        return wrapOntObject(worker.resolve(fullName, Entity.ONTOBJECT));
    }

    @Override
    public Type getTypeByFullName(String fullName) {
        return wrapType(worker.resolve(fullName, Entity.TYPE));
    }

    @Override
    public NamedEntity getEntity(String fullName) {
        // try each entity kind in turn; null if none matches
        try {
            // The order sets priority: if a full name resolves as several kinds, the object wins,
            // then the class, text property, object property and type. Each lookup signals a miss
            // by throwing NotFoundException, which is swallowed here so the next kind is tried.
            return getOntObjectByFullName(fullName);
        } catch (NotFoundException e) {
        }
        try {
            return getOntClassByFullName(fullName);
        } catch (NotFoundException e) {
        }
        try {
            return getTPropertyByFullName(fullName);
        } catch (NotFoundException e) {
        }
        try {
            return getOPropertyByFullName(fullName);
        } catch (NotFoundException e) {
        }
        try {
            return getTypeByFullName(fullName);
        } catch (NotFoundException e) {
        }
        return null;
    }

    @Override
    public Ontology createOntology(String uri) {
        // The writer returns the new ontology's id, which is wrapped directly instead of being
        // resolved again by URI.
        int id = worker.write().newOntology(uri);
        return new BoxOntology(this, id);
    }

    public BoxWorker getWorker() {
        return worker;
    }

    final Ontology wrapOntology(int uri) {
        return new BoxOntology(this, uri);
    }

    /**
     * Each list builder preallocates to the array length and keeps the worker's order, making one
     * handle per id. An empty array gives an empty list.
     */
    final Collection<Ontology> wrapOntologies(int[] uris) {
        Collection<Ontology> ret = new ArrayList(uris.length);
        for (int uri : uris) {
            ret.add(wrapOntology(uri));
        }
        return ret;
    }

    /**
     * Takes Integer so that a null id from the worker maps to a null class instead of a handle.
     */
    final OntClass wrapOntClass(Integer name) {
        if (name == null) {
            return null;
        }
        return new BoxOntClass(this, name);
    }

    final Collection<OntClass> wrapOntClasses(int[] names) {
        Collection<OntClass> ret = new ArrayList(names.length);
        for (int name : names) {
            ret.add(wrapOntClass(name));
        }
        return ret;
    }

    final OntObject wrapOntObject(int name) {
        return new BoxOntObject(this, name);
    }

    final List<OntObject> wrapOntObjects(int[] names) {
        List<OntObject> ret = new ArrayList(names.length);
        for (int name : names) {
            ret.add(wrapOntObject(name));
        }
        return ret;
    }

    final OProperty wrapOProperty(int name) {
        return new BoxOProperty(this, name);
    }

    final BoxTProperty wrapTProperty(int name) {
        return new BoxTProperty(this, name);
    }

    final Collection<OProperty> wrapOProperties(int[] properties) {
        Collection<OProperty> ret = new ArrayList(properties.length);
        for (int property : properties) {
            ret.add(wrapOProperty(property));
        }
        return ret;
    }

    final Collection<TProperty> wrapTProperties(int[] properties) {
        Collection<TProperty> ret = new ArrayList(properties.length);
        for (int property : properties) {
            ret.add(wrapTProperty(property));
        }
        return ret;
    }

    final Type wrapType(Integer fn) {
        if (fn == null) return null;
        return new BoxType(this, fn);
    }

    final List<Type> wrapTypes(int[] types) {
        List<Type> ret = new ArrayList(types.length);
        for (int type : types) {
            ret.add(wrapType(type));
        }
        return ret;
    }

    /**
     * Linear scan used for class-membership tests. For ids {4, 7} and id 7 it returns true, and
     * for an empty array it is false.
     */
    static boolean contains(int[] ids, int id) {
        for (int i : ids) {
            if (i == id) {
                return true;
            }
        }
        return false;
    }
}
