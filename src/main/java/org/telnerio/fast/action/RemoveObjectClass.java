/*
 * Removes one class from an object's class list, but only when no existing value would lose the
 * class it depended on. For the class and each subclass from getAllSubclasses, preverify checks
 * three things: the object is not a value of an o-property whose range is that class, and it holds
 * no o-property or t-property value whose domain is that class. doAction removes the class entry
 * and records the names of the classes still left, which getNewClassNames exposes afterwards. Undo
 * adds the same class back.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntSet;
import com.teacode.collection.primitive.process.IntProcessor;

import java.util.ArrayList;
import java.util.Collection;

import org.telnerio.box.event.RemoveObjectClassEvent;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapInt;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;

public class RemoveObjectClass implements WriteAction, RemoveObjectClassEvent {

    private final String name;
    private final String className;
    /**
     * Filled by doAction with one name per remaining class, in list order; it is never cleared.
     */
    private final Collection<String> newClassNames = new ArrayList<String>();

    public RemoveObjectClass(String[] s) {
        this(s[0], s[1]);
    }

    public RemoveObjectClass(String name, String className) {
        this.name = name;
        this.className = className;
    }

    @Override
    final public void preverify(final Storage storage) {
        storage.verifyExistentObject(name);
        storage.verifyExistentClass(className);

        // Boxed ids; cl is unboxed when passed to the int parameters of the verify methods.
        Integer cl = storage.id(className);
        final Integer object = storage.id(name);

        // ====== Verify
        if (!storage.objectClasses.getDirect(object).contains(cl)) {
            throw new IllegalArgumentException("object " + name + " is not classed by " + className);
        }

        verifyRange(storage, object, cl);
        verifyDomain(storage, object, cl);

        // check ranges and domains of subclasses
        storage.getAllSubclasses(cl).forEach(new IntProcessor() {
            @Override public boolean process(int c) {
                verifyRange(storage, object, c);
                verifyDomain(storage, object, c);
                return true;
            }
        });
    }

    /**
     * Throws when some owner holds obj as a value of an o-property whose range is cl; properties
     * without a value map are skipped.
     */
    private static void verifyRange(final Storage storage, final int obj, final int cl) {
        // check if there are ovalues with the range of that class
        IntSet oprops = storage.opropRange.getReverse(cl);
        oprops.forEach(new IntProcessor() {
            @Override public boolean process(int oprop) {
                BMapIntIntLazy ov = storage.ovalues.get(oprop);
                if (ov != null) {
                    // getReverse yields the owners that point to obj under this property.
                    IntSet owners = ov.getReverse(obj);
                    if (!owners.isEmpty()) {
                        throw new IllegalStateException("The object is an object value of an o-property.\n"
                                + "Owner:" + storage.names(owners) + "\n"
                                + "O-property:" + storage.name(oprop) + "\n"
                                + "O-property range: " + storage.name(cl) + "\n"
                                + "Object value (the object): " + storage.name(obj) + "\n"
                                + "That value must be removed before removing the object from class.");
                    }
                }
                return true;
            }
        });
    }

    /**
     * Domain-side counterpart: throws when obj itself holds any o-property value, or any
     * t-property value of any value type, for a property whose domain is cl.
     */
    private static void verifyDomain(final Storage storage, final int obj, final int cl) {
        // check if there are ovalues w/ domain of that class and w/ that object
        IntSet oprops = storage.opropDomain.getReverse(cl);
        oprops.forEach(new IntProcessor() {
            @Override public boolean process(int oprop) {
                BMapIntIntLazy ov = storage.ovalues.get(oprop);
                if (ov != null) {
                    IntList values = ov.getDirect(obj);
                    if (!values.isEmpty()) {
                        throw new IllegalStateException("The object has an o-property value.\n"
                                + "Object: " + storage.name(obj) + "\n"
                                + "O-property:" + storage.name(oprop) + "\n"
                                + "Object value:" + storage.names(values) + "\n"
                                + "O-property domain: " + storage.name(cl) + "\n"
                                + "That value must be removed before removing the object from the class.");
                    }
                }
                return true;
            }
        });
        // same for t-properties
        IntSet tprops = storage.tpropDomain.getReverse(cl);
        tprops.forEach(new IntProcessor() {
            @Override public boolean process(int tprop) {
                BMapInt ov = storage.getValueMap(tprop);
                if (ov != null) {
                    // getDirectSize counts obj's values without needing to know which value type
                    // the map stores.
                    if (ov.getDirectSize(obj) != 0) {
                        throw new IllegalStateException("The object has a t-property value.\n"
                                + "Object: " + storage.name(obj) + "\n"
                                + "T-property: " + storage.name(tprop) + "\n"
                                + "T-property domain: " + storage.name(cl) + "\n"
                                + "That value must be removed before removing the object from the class.");
                    }
                }
                return true;
            }
        });
    }

    @Override final public void doAction(Storage storage) {
        int id = storage.id(name);
        // Finds where the class id sits in the list; preverify has confirmed it is present, and
        // removeDirect takes the position rather than the value.
        int index = storage.objectClasses.getDirect(id).indexOf(0, storage.id(className));
        storage.objectClasses.removeDirect(id, index);

        // add new class names
        storage.objectClasses.getDirect(id).forEach(new IntProcessor() {
            @Override public boolean process(int i) {
                newClassNames.add(storage.name(i));
                return true;
            }
        });
    }

    @Override final public String[] saveData() {
        return new String[] { name, className };
    }

    @Override final public WriteAction getUndoAction() {
        return new AddObjectClass(name, className);
    }

    @Override public final String getObjectName() {
        return name;
    }

    @Override public final String getClassName() {
        return className;
    }

    @Override public final Collection<String> getNewClassNames() {
        return newClassNames;
    }
}
