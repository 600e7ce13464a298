/*
 * Maps unique string names to int ids and back, keeping a name-to-id and an id-to-name map in
 * step. createName issues the next counter value. addName stores a pair with a caller-chosen id.
 * After pairs are loaded that way, refreshCounter must run before createName so the counter moves
 * past the largest stored id. Renaming keeps the id, deletion removes both entries and returns the
 * id, and iteration and size read the maps directly.
 */
package org.telnerio.fast.id;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntObjectMap;
import com.teacode.collection.primitive.ObjectIntMap;
import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.ObjectProcessor;

import java.util.logging.Logger;

/**
 * Реализация идентификатора узлов.
 */
public class IdSimpleSupport implements IdSupport {

    private static Logger logger = Logger.getLogger(IdSimpleSupport.class.getName());
    /**
     * Счетчик всех имен.
     */
    private int nameCounter = 0;
    /**
     * Хэш имена в id.
     */
    private final ObjectIntMap<String> namesId = CCreator.newObjectIntMap(100000);
    /**
     * Хэш id в имена.
     */
    private final IntObjectMap<String> idNames = CCreator.newIntObjectMap(100000);

    /**
     * Пересчет счетчика по наибольшему id.
     */
    public final void refreshCounter() {
        // Sets the counter to the largest stored id plus one. For example, ids {0, 3, 7} give 8.
        // Gaps left by deletions are not filled. With no names the counter starts again at 0.
        if(!idNames.isEmpty()) {
            // A one-element array lets the anonymous processor update the running maximum, since
            // it cannot assign a local variable.
            final int[] max = {0};
            idNames.forEachEntry(new IntObjectProcessor<String>() {
                public boolean process(int key, String value) {
                    if(key>max[0])
                        max[0] = key;
                    return true;
                }
            });
            nameCounter = max[0] + 1;
            logger.info("Id counter: "+nameCounter);
        }
        else
            nameCounter = 0;
    }

    public final int createName(String name) {
        if (namesId.containsKey(name))
            throw new IllegalStateException("Name " + name + " already exist");
        if (nameCounter == Integer.MAX_VALUE)
            throw new IllegalStateException("Too many operations, the TelneRio Storage must be restarted");
        final int id = nameCounter++;
        // Goes through addName so both maps get the new pair in the same way as pairs restored
        // with explicit ids.
        addName(id, name);
        return id;
    }

    /**
     * Does no duplicate or counter check. If the counter has not been refreshed past this id, a
     * later createName can issue the same id and overwrite this entry in idNames.
     */
    public final void addName(int id, String name) {
        namesId.put(name, id);
        idNames.put(id, name);
    }

    public final Integer id(String name) {
        if (name == null) throw new IllegalArgumentException("Name cannot be null");
        return namesId.get(name);
    }

    public final String name(Integer id) {
        if (id == null) throw new IllegalArgumentException("Id cannot be null");
        return idNames.get(id);
    }

    public final void changeName(String name, String newName) {
        final int id = namesId.get(name);
        namesId.removeKey(name);
        namesId.put(newName, id);
        idNames.put(id, newName);
    }

    public final int deleteName(String name) {
        final Integer id = namesId.get(name);
        if (id == null)
            throw new IllegalStateException("Unknown id for name " + name);
        namesId.removeKey(name);
        idNames.removeKey(id);
        return id;
    }

    public final boolean forEachName(ObjectProcessor<String> processor) {
        return namesId.forEachKey(processor);
    }

    public final boolean forEachIdName(IntObjectProcessor<String> processor) {
        return idNames.forEachEntry(processor);
    }

    public final int size() {
        // Counts entries in the id-to-name map, one per stored id.
        return idNames.size();
    }
}
