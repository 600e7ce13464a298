/*
 * Assigns sequential int ids to unique string names and keeps a name-to-id map and an id-to-name
 * map updated together, so lookups work in both directions. createName takes the next counter
 * value. changeName keeps the id under the new name. deleteName drops both entries and returns the
 * id. Adding a name with a chosen id, iteration and size are not supported and throw
 * UnsupportedOperationException.
 */
package org.telnerio.fast.id;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntObjectMap;
import com.teacode.collection.primitive.ObjectIntMap;
import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.ObjectProcessor;

/**
 * Упакованная реализация идентификации узлов.
 */
public class IdPackedSupport implements IdSupport {

    /**
     * Счетчик имен с точностью до префикса.
     */
    private char prefixCounter = 0;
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
     * Сброс счетчика.
     */
    public final void refreshCounter() {
        // Only prefixCounter is reset. nameCounter keeps growing, so ids freed by deleteName are
        // not handed out again by this class.
        prefixCounter = 0;
    }

    public final int createName(String name) {
        // Duplicate names are rejected before the counter moves, so a failed call uses up no id.
        if (namesId.containsKey(name))
            throw new IllegalStateException("Name " + name + " already exist");
        // Checked before incrementing so the counter cannot wrap to a negative id. The largest id
        // ever issued is Integer.MAX_VALUE - 1.
        if (nameCounter == Integer.MAX_VALUE)
            throw new IllegalStateException("Too many operations, the telnerio must be restarted");
        // Post-increment: the first name gets 0 and the counter then holds 1.
        final int id = nameCounter++;
        namesId.put(name, id);
        idNames.put(id, name);
        return id;
    }

    public void addName(int id, String name) {
        // Callers of IdSupport must not rely on this method, bulk iteration or size when they hold
        // this implementation.
        throw new UnsupportedOperationException();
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
        // An unknown name fails here, before either map is touched.
        if (id == null)
            throw new IllegalStateException("Unknown id for name " + name);
        namesId.removeKey(name);
        idNames.removeKey(id);
        return id;
    }

    public boolean forEachName(ObjectProcessor<String> processor) {
        throw new UnsupportedOperationException();
    }

    public boolean forEachIdName(IntObjectProcessor<String> processor) {
        throw new UnsupportedOperationException();
    }

    public int size() {
        throw new UnsupportedOperationException();
    }
}
