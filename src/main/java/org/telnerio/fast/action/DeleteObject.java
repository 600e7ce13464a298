/*
 * Deletes a named object once preverify has confirmed nothing still refers to it or hangs off it.
 * It must have no classes, must be neither a value nor an owner in any o-property value map, and
 * must own no string, boolean, integer or long values. doAction then removes only the object's
 * entry and its name and annotations, relying on those checks instead of cleaning any value maps
 * itself. saveData records just the name, and the undo action recreates the object under that
 * name.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.process.IntObjectProcessor;

import org.telnerio.box.event.DeleteObjectEvent;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapIntBooleanLazy;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;
import org.telnerio.fast.util.mapmany.BMapIntLongLazy;
import org.telnerio.fast.util.mapmany.BMapIntStringLazy;

public class DeleteObject implements WriteAction, DeleteObjectEvent {
    
    private final String name;
    /**
     * Array form used to rebuild the action from saved data; only element 0 is read, matching the
     * one-element array saveData returns.
     */
    public DeleteObject(String[] s) {
        this(s[0]);
    }
    public DeleteObject(String name) {
        this.name = name;
    }

    @Override
    final public String getObjectName() {
        return name;
    }

    @Override
    final public void preverify(Storage storage) {

        // assertExistentObject
        storage.verifyExistentObject(name);

        // The id lookup comes after the existence check, so it resolves to a known entity here.
        int id = storage.id(name);

        // does not have class
        if (!storage.objectClasses.getDirect(id).isEmpty()) {
            throw new DeleteException("Object", name, "It has classes");
        }

        // id is neither a value nor an owner of any o-property value
        storage.ovalues.forEachEntry(new IntObjectProcessor<BMapIntIntLazy>() {
            @Override
            public boolean process(int ovalueId, BMapIntIntLazy ovalueMap) {
                // getReverse gives the owners holding id as a value; the message lists up to 10 of
                // them through DeleteClass.getEntities.
                if (!ovalueMap.getReverse(id).isEmpty()) {
                    throw new DeleteException("Object", name, "It is " + storage.name(ovalueId) + " ovalue of " + DeleteClass.getEntities(storage, ovalueMap.getReverse(id), 10));
                }
                // getDirect gives the values id itself holds under this o-property.
                if (!ovalueMap.getDirect(id).isEmpty()) {
                    throw new DeleteException("Object", name, "It has " + storage.name(ovalueId) + " ovalue");
                }
                return true;
            }
        });

        // id has no value of any string property
        storage.tstrings.forEachEntry(new IntObjectProcessor<BMapIntStringLazy>() {
            @Override
            public boolean process(int sidId, BMapIntStringLazy tv) {
                if (!tv.getDirect(id).isEmpty()) {
                    throw new DeleteException("Object", name, "It has string value of " + storage.name(sidId));
                }
                return true;
            }
        });

        // id has no value of any boolean property
        storage.tbooleans.forEachEntry(new IntObjectProcessor<BMapIntBooleanLazy>() {
            @Override
            public boolean process(int sidId, BMapIntBooleanLazy tv) {
                if (!tv.getDirect(id).isEmpty()) {
                    throw new DeleteException("Object", name, "It has boolean value of " + storage.name(sidId));
                }
                return true;
            }
        });

        // id has no value of any integer property
        storage.tintegers.forEachEntry(new IntObjectProcessor<BMapIntIntLazy>() {
            @Override
            public boolean process(int sidId, BMapIntIntLazy tv) {
                if (!tv.getDirect(id).isEmpty()) {
                    throw new DeleteException("Object", name, "It has integer value of " + storage.name(sidId));
                }
                return true;
            }
        });

        // id has no value of any long or date-time property
        storage.tlongs.forEachEntry(new IntObjectProcessor<BMapIntLongLazy>() {
            @Override
            public boolean process(int sidId, BMapIntLongLazy tv) {
                if (!tv.getDirect(id).isEmpty()) {
                    throw new DeleteException("Object", name, "It has long or date-time value of " + storage.name(sidId));
                }
                return true;
            }
        });
    }

    @Override
    final public void doAction(Storage storage) {
        // Removing the direct key drops the object's link to its ontology; value maps are left
        // untouched because preverify has shown they hold nothing for this id.
        storage.objects.removeDirectKey(storage.id(name));
        storage.deleteNameAndAnno(name);
    }

    @Override
    final public String[] saveData() {
        return new String[] { name };
    }

    @Override
    final public WriteAction getUndoAction() {
        return new CreateObject(name);
    }
}
