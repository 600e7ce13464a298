/*
 * Contract for a two-way mapping between string names and int ids: creating, adding, looking up,
 * renaming and deleting names, iterating over them, counting them and resetting the id counter.
 */
package org.telnerio.fast.id;

import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.ObjectProcessor;

/**
 * Идентификатор узлов.
 */
public interface IdSupport {

    /**
     * Сброс счетчика.
     */
    void refreshCounter();

    int createName(String name);

    void addName(int id, String name);

    Integer id(String name);

    String name(Integer id);

    void changeName(String name, String newName);

    int deleteName(String name);

    boolean forEachName(ObjectProcessor<String> processor);

    boolean forEachIdName(IntObjectProcessor<String> processor);

    int size();

}
