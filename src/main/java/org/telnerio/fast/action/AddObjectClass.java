/*
 * Gives an existing object one more class while keeping the classes it already has. preverify
 * rejects unknown names and rejects a class the object already holds, so the same link is never
 * added twice. doAction first records the names of the object's current classes for the event,
 * then adds the new link. The undo removes only the class this action added.
 */
package org.telnerio.fast.action;

import com.teacode.collection.primitive.process.IntProcessor;

import java.util.ArrayList;
import java.util.Collection;

import org.telnerio.box.event.AddObjectClassEvent;
import org.telnerio.fast.storage.Storage;

public class AddObjectClass implements WriteAction, AddObjectClassEvent {
    private final String name;
    private final String className;
    /**
     * Filled by doAction with the classes held before the change and reported through
     * getOldClassNames.
     */
    private final Collection<String> oldClassNames = new ArrayList<>();

    public AddObjectClass(String[] data) {
        this(data[0], data[1]);
    }
    
    public AddObjectClass(String name, String className) {
        this.name = name;
        this.className = className;
    }

    @Override
    public final void preverify(final Storage storage) {
        storage.verifyExistentObject(name);
        storage.verifyExistentClass(className);
        // Without this check the same class could be linked to the object twice.
        if (storage.objectClasses.getDirect(storage.id(name)).contains(storage.id(className)))
            throw new IllegalArgumentException("Already done");
    }

    @Override
    public final void doAction(final Storage storage) {
        int objectId = storage.id(name);
        // Must run before the add below, or the new class would appear among the old ones.
        storage.objectClasses.getDirect(objectId)
                .forEach(new IntProcessor() {
                    @Override
                    public boolean process(int i) {
                        oldClassNames.add(storage.name(i));
                        return true;
                    }
                });
        storage.objectClasses.add(objectId, storage.id(className));
    }

    @Override
    public final String[] saveData() {
        return new String[]{
            name,            
            className};
    }

    @Override
    public final WriteAction getUndoAction() {
        return new RemoveObjectClass(name, className);
    }

    @Override
    public final String getObjectName() {
        return name;
    }

    @Override
    public final String getClassName() {
        return className;
    }

    @Override
    public final Collection<String> getOldClassNames() {
        return oldClassNames;
    }    
}
