/*
 * Offers fluent builders that write schema and data through the worker's writer. ontclass finds or
 * creates a class and returns a ClassAddition that attaches new properties, superclasses and
 * annotations to it. The object factories create or wrap an object and return an ObjectAddition
 * whose add methods append values and whose set methods replace them. Every builder call writes at
 * once and returns the same builder for chaining.
 */
package org.telnerio.box.helper;

import java.util.Date;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;

public class WHelper {
    
    /**
     * Cardinality limits are stored as annotations under this IRI, with the number written as a
     * decimal string, so a maxCard of 1 becomes "1".
     */
    private static final String MAXCARD_IRI = "http://telnerio.org/#maxcard";
    /**
     * These two IRIs serve as ranges for tpropDmapString and tpropDmapBinary and are resolved like
     * any other range name.
     */
    private static final String DMAPSTRING_IRI = "http://telnerio.org/#dmapString";
    private static final String DMAPBINARY_IRI = "http://telnerio.org/#dmapBinary";
    
    public static class ClassAddition {
        
        protected final BoxWorker worker;
        protected final int cl;
        
        /**
         * Private, so instances come only from ontclass, which supplies either an existing
         * ONTCLASS id or a newly created class.
         */
        private ClassAddition(BoxWorker worker, int cl) {
            this.worker = worker;
            this.cl = cl;
        }
        
        public ClassAddition tprop(String name, Integer maxCard) {
            return tprop(name, null, maxCard);
        }
        
        /**
         * Creates a TProperty named name with cl as its domain; a null range leaves the range
         * unset and a null maxCard writes no annotation.
         */
        public ClassAddition tprop(String name, String range, Integer maxCard) {
            BoxWriter writer = worker.write();
            int propId = writer.newTProperty(name);
            writer.setDomain(propId, cl);
            if (range != null)
                writer.setRange(propId, worker.resolve(range));
            if (maxCard != null)
                writer.annotate(propId, MAXCARD_IRI, String.valueOf(maxCard));
            return this;
        }

        public ClassAddition tpropDmapString(String name, Integer maxCard) {
            return tprop(name, DMAPSTRING_IRI, maxCard);
        }

        public ClassAddition tpropDmapBinary(String name, Integer maxCard) {
            return tprop(name, DMAPBINARY_IRI, maxCard);
        }

        /**
         * Same steps as tprop, but the property is created through newOProperty.
         */
        public ClassAddition oprop(String name, String range, Integer maxCard) {
            BoxWriter writer = worker.write();
            int propId = writer.newOProperty(name);
            writer.setDomain(propId, cl);
            if (range != null)
                writer.setRange(propId, worker.resolve(range));
            if (maxCard != null)
                writer.annotate(propId, MAXCARD_IRI, String.valueOf(maxCard));
            return this;
        }
        
        public ClassAddition subclassof(String name) {
            BoxWriter writer = worker.write();
            // Passes the resolved name first and this class second to addSubclass.
            writer.addSubclass(worker.resolve(name), cl);
            return this;
        }

        public ClassAddition anno(String name, String value) {
            worker.write().annotate(cl, name, value);
            return this;
        }
    }

    public static ClassAddition ontclass(BoxWorker worker, String className) {
        int cl;
        // A name that already denotes an ONTCLASS is reused; any other name, including one bound
        // to a different entity kind, goes to newClass.
        if (worker.entity(className) == Entity.ONTCLASS) {
            cl = worker.resolve(className);
        } else {
            cl = worker.write().newClass(className);
        }
        return new ClassAddition(worker, cl);
    }
    
    public static class ObjectAddition {
        
        protected final BoxWorker worker;
        protected final int object;
        
        public ObjectAddition(BoxWorker worker, int object) {
            this.worker = worker;
            this.object = object;
        }

        /**
         * The add methods skip a null value entirely and leave existing values in place, so they
         * append rather than replace.
         */
        public ObjectAddition addString(String prop, String val) {
            if (val != null)
                worker.write().addString(object, worker.resolve(prop), val);
            return this;
        }

        public ObjectAddition addInt(String tprop, Integer value) {
            if (value != null)
                worker.write().addInt(object, worker.resolve(tprop), value);
            return this;
        }

        public ObjectAddition addLong(String tprop, Long value) {
            if (value != null)
                worker.write().addLong(object, worker.resolve(tprop), value);
            return this;
        }

        public ObjectAddition addDateTime(String prop, Date date) {
            if (date != null)
                worker.write().addDateTime(object, worker.resolve(prop), date);
            return this;
        }

        /**
         * Resolves val as an entity name and links the resulting id; a null name writes nothing.
         */
        public ObjectAddition addObject(String prop, String val) {
            if (val != null)
                return addObject(prop, worker.resolve(val));
            return this;
        }

        public ObjectAddition addObject(String prop, Integer val) {
            if (val != null)
                worker.write().addObject(object, worker.resolve(prop), val);
            return this;
        }

        /**
         * Old values must be read before setObject removes them. Each previously referenced object
         * other than the new value is then deleted, not just unlinked.
         */
        public ObjectAddition setObjectCascade(String oprop, Integer value) {
        	// For example, old values 7 and 9 with a new value of 9 delete object 7 and keep 9
        	// linked; a null value unlinks and deletes both.
        	int op = worker.resolve(oprop);
        	int[] values = worker.objects(object, op);
        	setObject(oprop, value);
        	BoxWriter writer = worker.write();
        	for (int v : values)
        		if (value == null || v != value)
        			writer.delete(v);
			return this;
        }
        
        public ObjectAddition setObject(String oprop, Integer value) {
            int op = worker.resolve(oprop);
            BoxWriter writer = worker.write();
            // Clearing every value first leaves at most one value after the call, and a null
            // argument just empties the property. The other set methods follow the same
            // remove-then-add order.
            writer.removeValues(object, op);
            if (value != null)
				writer.addObject(object, op, value.intValue());
			return this;
        }
        
        public ObjectAddition setInt(String tprop, Integer value) {
            int tp = worker.resolve(tprop);
            BoxWriter writer = worker.write();
            writer.removeValues(object, tp);
            if (value != null)
				writer.addInt(object, tp, value.intValue());
			return this;
        }
        
        public ObjectAddition setBoolean(String tprop, Boolean bool) {
            int tp = worker.resolve(tprop);
            BoxWriter writer = worker.write();
            writer.removeValues(object, tp);
            if (bool != null)
				writer.addBoolean(object, tp, bool.booleanValue());
			return this;
        }
        
        public ObjectAddition setString(String tprop, String value) {
            int tp = worker.resolve(tprop);
            BoxWriter writer = worker.write();
            writer.removeValues(object, tp);
            if (value != null)
				writer.addString(object, tp, value);
			return this;
        }
        
        public ObjectAddition setDateTime(String tprop, Date date) {
            int tp = worker.resolve(tprop);
            BoxWriter writer = worker.write();
            writer.removeValues(object, tp);
            if (date != null)
				writer.addDateTime(object, tp, date);
			return this;
        }
        
        public String name() {
            return worker.name(object);
        }
        
        public int id() {
            return object;
        }
    }

    public static ObjectAddition object(BoxWorker worker, int ont, String className) {
        BoxWriter writer = worker.write();
        // The name comes from the writer's newName for ont, and the object then gets the class
        // resolved from className.
        int obj = writer.newObject(writer.newName(ont));
        writer.addObjectClass(obj, worker.resolve(className));
        return new ObjectAddition(worker, obj);
    }

    /**
     * Same as the generated-name variant, but uses the caller's name as given.
     */
    public static ObjectAddition object(BoxWorker worker, String name, String className) {
        BoxWriter writer = worker.write();
        int obj = writer.newObject(name);
        writer.addObjectClass(obj, worker.resolve(className));
        return new ObjectAddition(worker, obj);
    }
    
    /**
     * Wraps an existing id without checking it or writing anything.
     */
    public static ObjectAddition object(BoxWorker worker, int object) {
        return new ObjectAddition(worker, object);
    }
}
