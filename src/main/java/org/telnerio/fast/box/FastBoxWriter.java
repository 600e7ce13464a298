/*
 * Implements the hooks of BaseBoxWriter by building one WriteAction per change and passing it to
 * FastBoxWorker.execute. Actions refer to entities by name, not by id, so every id is turned into
 * its name through the worker before the action is built. The creation hooks look the new id up by
 * name once the action has run. Deleting a class or an object takes several actions in a fixed
 * order, and the public link methods check the changed entity against read-only before acting.
 */
package org.telnerio.fast.box;

import org.telnerio.box.base.BaseBoxWriter;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.fast.action.AddOValue;
import org.telnerio.fast.action.AddObjectClass;
import org.telnerio.fast.action.AddSubclass;
import org.telnerio.fast.action.AddTValue;
import org.telnerio.fast.action.CreateClass;
import org.telnerio.fast.action.CreateOProperty;
import org.telnerio.fast.action.CreateObject;
import org.telnerio.fast.action.CreateOntology;
import org.telnerio.fast.action.CreateTProperty;
import org.telnerio.fast.action.CreateType;
import org.telnerio.fast.action.DeleteClass;
import org.telnerio.fast.action.DeleteOProperty;
import org.telnerio.fast.action.DeleteObject;
import org.telnerio.fast.action.DeleteOntology;
import org.telnerio.fast.action.DeleteTProperty;
import org.telnerio.fast.action.DeleteType;
import org.telnerio.fast.action.RemoveOValue;
import org.telnerio.fast.action.RemoveObjectClass;
import org.telnerio.fast.action.RemoveSubclass;
import org.telnerio.fast.action.RemoveTValue;
import org.telnerio.fast.action.SetAnnotation;
import org.telnerio.fast.action.SetName;
import org.telnerio.fast.action.SetOPropertyDomain;
import org.telnerio.fast.action.SetOPropertyRange;
import org.telnerio.fast.action.SetTPropertyDomain;
import org.telnerio.fast.action.SetTPropertyRange;
import org.telnerio.fast.action.SetURI;
import org.telnerio.fast.action.WriteAction;

/**
 * Turns the writer calls into write actions, run through the worker's transaction.
 */
class FastBoxWriter extends BaseBoxWriter {

    /**
     * The same worker as the base class's field, kept with its concrete type so execute can be
     * called on it.
     */
    private final FastBoxWorker fastWorker;

    FastBoxWriter(FastBoxWorker worker) {
        super(worker);
        this.fastWorker = worker;
    }

    private void execute(WriteAction action) {
        fastWorker.execute(action);
    }

    /**
     * Null stays null, so a null domain or range reaches the action as a null name.
     */
    private String name(Integer id) {
        return id == null ? null : worker.name(id);
    }

    /**
     * The id exists only once the action has run, so it is read back from the worker by the name
     * just created.
     */
    private int create(WriteAction action, String name) {
        execute(action);
        return worker.id(name);
    }

    @Override
    protected int createOntology(String uri) {
        return create(new CreateOntology(uri), uri);
    }

    @Override
    protected int createClass(String fn) {
        return create(new CreateClass(fn), fn);
    }

    @Override
    protected int createObject(String fn) {
        return create(new CreateObject(fn), fn);
    }

    @Override
    protected int createOProperty(String fn) {
        return create(new CreateOProperty(fn), fn);
    }

    @Override
    protected int createTProperty(String fn) {
        return create(new CreateTProperty(fn), fn);
    }

    @Override
    protected int createType(String fn) {
        return create(new CreateType(fn), fn);
    }

    @Override
    protected void domainForTProperty(int prop, Integer domain) {
        execute(new SetTPropertyDomain(name(prop), name(domain)));
    }

    @Override
    protected void domainForOProperty(int prop, Integer domain) {
        execute(new SetOPropertyDomain(name(prop), name(domain)));
    }

    @Override
    protected void rangeForTProperty(int prop, Integer range) {
        execute(new SetTPropertyRange(name(prop), name(range)));
    }

    @Override
    protected void rangeForOProperty(int prop, Integer range) {
        execute(new SetOPropertyRange(name(prop), name(range)));
    }

    @Override
    protected void removeValueForTProperty(int object, int prop, int index) {
        execute(new RemoveTValue(name(object), name(prop), index));
    }

    @Override
    protected void removeValueForOProperty(int object, int prop, int index) {
        execute(new RemoveOValue(name(object), name(prop), index));
    }

    @Override
    protected void deleteForType(int id) {
        execute(new DeleteType(name(id)));
    }

    /**
     * The links to the direct superclasses go first; a class with subclasses stays refused, and
     * a refused class gets its links back.
     */
    @Override
    protected void deleteForClass(int id) {
        // The superclass list is read before the links go, so the rollback below can replay it.
        int[] superClasses = worker.classesDirect(id);
        for (int superClass : superClasses) {
            execute(new RemoveSubclass(name(superClass), name(id)));
        }
        try {
            execute(new DeleteClass(name(id)));
        } catch (RuntimeException e) {
            for (int superClass : superClasses) {
                execute(new AddSubclass(name(superClass), name(id)));
            }
            throw e;
        }
    }

    /**
     * The object's own values and its classes go first; an object that is a value of another
     * stays refused, before anything is removed.
     */
    @Override
    protected void deleteForObject(int id) {
        // Checked before any action runs, so a refused delete changes nothing. The message names
        // only the first owner.
        if (worker.owners(id).length > 0) {
            throw new DeleteException("Object", name(id), "It is a value of " + name(worker.owners(id)[0]));
        }
        // Values are removed before class links, and both before DeleteObject.
        removeValues(id);
        for (int cl : worker.classesDirect(id)) {
            execute(new RemoveObjectClass(name(id), name(cl)));
        }
        execute(new DeleteObject(name(id)));
    }

    @Override
    protected void deleteForOntology(int id) {
        execute(new DeleteOntology(name(id)));
    }

    @Override
    protected void deleteForOProperty(int id) {
        execute(new DeleteOProperty(name(id)));
    }

    @Override
    protected void deleteForTProperty(int id) {
        execute(new DeleteTProperty(name(id)));
    }

    @Override
    protected void renameOntology(int id, String newFn) {
        // Renaming an ontology sets its URI, while other named entities get SetName.
        execute(new SetURI(name(id), newFn));
    }

    @Override
    protected void renameNamedEntity(int id, String newFn) {
        execute(new SetName(name(id), newFn));
    }

    @Override
    protected void annotateForEntity(int id, String name, String value) {
        // The parameter name shadows only the variable; name(id) still calls the method and gives
        // the entity's name.
        execute(new SetAnnotation(name(id), name, value));
    }

    /**
     * The first argument is the superclass, as every caller passes it.
     */
    @Override
    public void addSubclass(int superClass, int subClass) {
        // Only the subclass is checked for read-only, as it is the entity whose links change.
        assertNotReadOnly(subClass);
        execute(new AddSubclass(name(superClass), name(subClass)));
    }

    @Override
    public void removeSubclass(int superClass, int subClass) {
        assertNotReadOnly(subClass);
        execute(new RemoveSubclass(name(superClass), name(subClass)));
    }

    @Override
    public void addObjectClass(int object, int cl) {
        // Read-only is checked on the object, not on the class.
        assertNotReadOnly(object);
        execute(new AddObjectClass(name(object), name(cl)));
    }

    @Override
    public void removeObjectClass(int object, int cl) {
        assertNotReadOnly(object);
        execute(new RemoveObjectClass(name(object), name(cl)));
    }

    @Override
    public void addObject(int object, int prop, int index, int value) {
        assertNotReadOnly(object);
        // The value is an object id, turned into its name like the others; the index goes last in
        // the action.
        execute(new AddOValue(name(object), name(prop), name(value), index));
    }

    @Override
    public void addString(int object, int prop, int index, String value) {
        assertNotReadOnly(object);
        execute(new AddTValue(name(object), name(prop), value, index));
    }
}
