/*
 * Marks ontology objects as temporary by giving them a fixed Temporary class, tests for that
 * class, and deletes temporary objects that have no owners. Every method resolves the class IRI
 * through the worker again on each call rather than caching its id.
 */
package org.telnerio.box.helper;

import java.util.logging.Logger;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;

public class TempHelper {

    private static final Logger logger = Logger.getLogger(TempHelper.class.getName());

    private static final String TEMPORARY_IRI = "http://telnerio.org/#Temporary";
    
    /**
     * Rejects non-objects with an exception. Returns false without writing when the object already
     * has the class, so true means the class was just added.
     */
    public static boolean makeTemporary(BoxWorker worker, int entity) {
        Entity ent = worker.entity(entity);
        if (ent != Entity.ONTOBJECT)
            throw new IllegalArgumentException("Only objects can be temporary (" + ent + ")");
        int tempClass = worker.resolve(TEMPORARY_IRI, Entity.ONTCLASS);
        if (RHelper.isInstanceOf(worker, entity, tempClass))
            return false;
        worker.write().addObjectClass(entity, tempClass);
        return true;
    }
    
    public static boolean isTemporary(BoxWorker worker, int entity) {
        Entity ent = worker.entity(entity);
        if (ent != Entity.ONTOBJECT)
            return false;
        int tempClass = worker.resolve(TEMPORARY_IRI, Entity.ONTCLASS);
        return RHelper.isInstanceOf(worker, entity, tempClass);
    }
    
    /**
     * Synchronized on the class, so two clean-ups never run at once. An object is deleted only
     * when owners returns an empty array for it.
     */
    public static synchronized void cleanUp(BoxWorker worker) {
        int tempClass = worker.resolve(TEMPORARY_IRI, Entity.ONTCLASS);
        int[] objects = worker.objects(tempClass);
        int removed = 0;
        for (int object : objects) {
        	System.out.println("object " + object + ": " + worker.name(object) + " " + worker.owners(object).length);
            if (0 == worker.owners(object).length ) {
                worker.write().delete(object);
                removed++;
            }
        }
        logger.info(removed + " temporary objects removed");
    }

}
