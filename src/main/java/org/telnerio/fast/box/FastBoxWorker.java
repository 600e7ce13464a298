/*
 * Answers ontology queries (names, ids, classes, objects, properties, values and annotations) by
 * wrapping each storage lookup in a ReadAction and running it through read, which uses the
 * worker's current Transaction and opens one on demand. Writes arrive as WriteActions through
 * execute and go into the same transaction; in autocommit mode each write is committed at once.
 * The transaction field is shared state: the constructor opens it, commit, rollback and close
 * clear it, and the next read, execute or getTransactionId opens a new one with the same ro flag.
 * Composite queries such as objectsForClass and tpropsForClass merge several direct reads in an
 * IntSet, so each id appears once. After close succeeds, every entry point that calls assertOpen
 * throws IllegalStateException.
 */
package org.telnerio.fast.box;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntSet;
import com.teacode.collection.primitive.process.IntProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telnerio.box.BoxDirectClient;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.base.BaseBoxWorker;
import org.telnerio.box.helper.ArrayHelper;
import org.telnerio.box.helper.DateHelper;
import org.telnerio.fast.Transaction;
import org.telnerio.fast.action.ReadAction;
import org.telnerio.fast.action.WriteAction;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.util.mapmany.BMapIntBooleanLazy;
import org.telnerio.fast.util.mapmany.BMapIntInt;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;
import org.telnerio.fast.util.mapmany.BMapIntLongLazy;
import org.telnerio.fast.util.mapmany.BMapIntStringLazy;

public class FastBoxWorker extends BaseBoxWorker {

    /**
     * Used only by close, to record a failed transaction close before the exception is rethrown.
     */
    private static Logger logger = Logger.getLogger(FastBoxWorker.class.getName());

    /**
     * Kept so that a new transaction can be opened after commit, rollback or close has cleared the
     * previous one.
     */
    private final FastBox box;

    /**
     * Null means no transaction is open. The constructor sets it, commit, rollback and close set
     * it to null, and read, execute and getTransactionId reopen it lazily.
     */
    private Transaction transaction;

    /**
     * Passed unchanged to every openTransaction call, so a reopened transaction is opened the same
     * way as the first one.
     */
    private final boolean ro;

    /**
     * When true, execute commits after each write action, so every write ends its transaction and
     * the next call starts a new one.
     */
    private final boolean autocommit;

    /**
     * Set only at the end of a successful close and never reset, so a closed worker cannot be
     * reused.
     */
    private boolean closed = false;

    public FastBoxWorker(FastBox box, boolean ro, boolean autocommit) {
        super(box);
        this.box = box;
        // The transaction is opened at construction, so the first query does not have to open one.
        transaction = box.openTransaction(ro);
        this.ro = ro;
        this.autocommit = autocommit;
    }

    @Override
    public BoxWriter write() {
        // Each call returns a new writer bound to this worker rather than a shared instance.
        return new FastBoxWriter(this);
    }

    @Override
    public String name(final int id) {
        // Like the other single lookups below, this runs one storage call inside read, so it sees
        // the worker's current transaction and throws if the worker is closed.
        return read(new ReadAction<String>() {

            @Override
            public String read(Storage storage) {
                return storage.name(id);
            }

        });
    }

    @Override
    public Integer id(final String name) {
        return read(new ReadAction<Integer>() {

            @Override
            public Integer read(Storage storage) {
                return storage.id(name);
            }

        });
    }

    @Override
    public Entity entity(final int id) {
        return read(new ReadAction<Entity>() {

            @Override
            public final Entity read(Storage storage) {
                return storage.getType(id);
            }

        });
    }

    @Override
    public int[] ontologies() {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                // Ontology ids come from the ontologies collection as stored; no sorting is
                // applied here.
                return storage.ontologies.toArray();
            }

        });
    }

    @Override
    protected int[] objectsForOntology(final int id) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                // The objects map is read in reverse, from ontology id to the objects registered
                // under it.
                return storage.objects.getReverse(id).toArray();
            }

        });
    }

    /**
     * Objects for class also includes all objects for subclasses
     */
    @Override
    protected int[] objectsForClass(int id) {
        // The set removes duplicates, so an object placed directly in class 3 and also in its
        // subclass 5 is returned once.
        IntSet ret = CCreator.newIntSet(16);
        ret.addAll(objectsDirect(id));
        // Each subclass is looked up with its own direct read, so a class with many subclasses
        // costs one read per subclass.
        for (int cl : subclasses(id)) {
            ret.addAll(objectsDirect(cl));
        }
        return ret.toArray();
    }

    @Override
    protected int[] objectsDirectForClass(final int id) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                // objectClasses maps objects to classes; reading it in reverse gives the objects
                // whose direct classes include id.
                return storage.objectClasses.getReverse(id).toArray();
            }

        });
    }

    @Override
    protected int[] classesForClass(final int id) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                // Storage computes the whole superclass closure itself, unlike objectsForClass,
                // which builds its union here.
                return storage.getAllSuperclasses(id).toArray();
            }

        });
    }

    @Override
    protected int[] classesForObject(int id) {
        // The object's direct classes are fetched once and reused, both as part of the result and
        // as the starting points for the inherited classes lookups.
        int[] a = classesDirect(id);
        // The set keeps a superclass shared by two direct classes from being returned twice.
        IntSet ret = CCreator.newIntSet(16);
        ret.addAll(a);
        for (int ontClass : a) {
            ret.addAll(classes(ontClass));
        }
        return ret.toArray();
    }

    @Override
    protected int[] classesForOntology(final int id) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                return storage.classes.getReverse(id).toArray();
            }

        });
    }

    @Override
    protected int[] classesDirectForClass(final int id) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                // Reading subclasses in reverse gives the classes that id is listed under. This is
                // the opposite direction from subclassesDirectForClass, which uses getDirect.
                return storage.subclasses.getReverse(id).toArray();
            }

        });
    }

    @Override
    protected int[] classesDirectForObject(final int id) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                // objectClasses read forward gives only the classes the object was placed in
                // directly, without superclasses.
                return storage.objectClasses.getDirect(id).toArray();
            }

        });
    }

    @Override
    protected int[] classesDirectForOntology(final int id) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                // A list is enough here because each class id from the ontology is tested once.
                final IntList ret = CCreator.newIntList(16);
                final BMapIntInt subclasses = storage.subclasses;
                storage.classes.getReverse(id).forEach(new IntProcessor() {

                    @Override
                    public boolean process(int classId) {
                        // A class is kept only when its reverse entry in subclasses is empty,
                        // which is the same lookup classesDirectForClass uses. For an ontology
                        // with classes 1, 2 and 3 where 3 has an entry under 1, this returns 1 and
                        // 2.
                        if (subclasses.getReverse(classId).isEmpty()) {
                            ret.add(classId);
                        }
                        return true;
                    }

                });
                return ret.toArray();
            }

        });
    }

    @Override
    protected int[] subclassesForClass(final int id) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                // Storage computes the full subclass closure, while subclassesDirectForClass reads
                // only the forward entry of the subclasses map.
                return storage.getAllSubclasses(id).toArray();
            }

        });
    }

    @Override
    protected int[] subclassesDirectForClass(final int id) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                return storage.subclasses.getDirect(id).toArray();
            }

        });
    }

    @Override
    protected int[] typesForOntology(final int id) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                // Types are read in reverse from the types map, keyed by ontology id.
                return storage.types.getReverse(id).toArray();
            }

        });
    }

    /**
     * tProps for class also includes all tprops for superclasses and all anonymous tprops
     */
    @Override
    protected int[] tpropsForClass(int id) {
        IntSet ret = CCreator.newIntSet(16);
        // The class's own domain entry is read first, then the entries of every class returned by
        // classes(id), then the null-key entry. The set removes properties reached through more
        // than one of these.
        ret.addAll(tpropsDirectFast(id));
        for (int cl : classes(id)) {
            ret.addAll(tpropsDirectFast(cl));
        }
        // Passing null reads the properties stored under a null domain key in tpropDomain.
        ret.addAll(tpropsDirectFast(null));
        return ret.toArray();
    }

    /**
     * tProps for object also includes all tprops for superclasses and all anonymous tprops
     */
    @Override
    protected int[] tpropsForObject(int id) {
        IntSet ret = CCreator.newIntSet(16);
        // Unlike tpropsForClass, the object's own id is not looked up in tpropDomain; only its
        // classes and the null key are.
        for (int cl : classes(id)) {
            ret.addAll(tpropsDirectFast(cl));
        }
        ret.addAll(tpropsDirectFast(null));
        return ret.toArray();
    }

    @Override
    protected int[] tpropsForOntology(final int id) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                // tProperties read in reverse lists the text properties registered under the
                // ontology.
                return storage.tProperties.getReverse(id).toArray();
            }

        });
    }

    /**
     * The parameter is an Integer so that tpropsForClass and tpropsForObject can pass null for the
     * null-domain key; callers with an int are autoboxed.
     */
    private int[] tpropsDirectFast(final Integer fn) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                // tpropDomain is read in reverse here, from domain class to properties, while
                // domainForTProperty reads it forward.
                return storage.tpropDomain.getReverse(fn).toArray();
            }

        });
    }

    @Override
    protected int[] tpropsDirectForClass(int fn) {
        return tpropsDirectFast(fn);
    }

    /**
     * oProps for class also includes all oprops for superclasses and all anonymous oprops
     */
    @Override
    protected int[] opropsForClass(int id) {
        IntSet ret = CCreator.newIntSet(16);
        // Mirrors tpropsForClass, using opropDomain instead of tpropDomain, with the same three
        // sources merged in the same order.
        ret.addAll(opropsDirectFast(id));
        for (int cl : classes(id)) {
            ret.addAll(opropsDirectFast(cl));
        }
        ret.addAll(opropsDirectFast(null));
        return ret.toArray();
    }

    /**
     * oProps for object also includes all oprops for superclasses and all anonymous oprops
     */
    @Override
    protected int[] opropsForObject(int id) {
        IntSet ret = CCreator.newIntSet(16);
        // As with text properties, the object id itself is not a domain key; only its classes and
        // the null key are consulted.
        for (int cl : classes(id)) {
            ret.addAll(opropsDirectFast(cl));
        }
        ret.addAll(opropsDirectFast(null));
        return ret.toArray();
    }

    @Override
    protected int[] opropsForOntology(final int id) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                return storage.oProperties.getReverse(id).toArray();
            }

        });
    }

    /**
     * Takes an Integer for the same reason as tpropsDirectFast: callers need to pass null for the
     * null-domain key.
     */
    private int[] opropsDirectFast(final Integer fn) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                return storage.opropDomain.getReverse(fn).toArray();
            }

        });
    }

    @Override
    protected int[] opropsDirectForClass(int id) {
        return opropsDirectFast(id);
    }

    /**
     * Returns the distinct values stored for the property across all owners, picking the value map
     * by property kind in the order int, long, boolean, date, and otherwise string.
     */
    @Override
    protected String[] stringsForTProperty(final int id) {
        return read(new ReadAction<String[]>() {

            @Override
            public final String[] read(Storage storage) {
                // Each typed branch returns EMPTY_STRING when no map exists for the property yet.
                if (storage.isIntTProp(id)) {
                    BMapIntIntLazy map = (BMapIntIntLazy) storage.tintegers.get(id);
                    if (map == null) {
                        return EMPTY_STRING;
                    }
                    int[] values = map.reverseKeySet();
                    // Values are sorted as numbers before conversion, so stored 100, 9 and 10 come
                    // out as "9", "10", "100" instead of in text order.
                    Arrays.sort(values);
                    return ArrayHelper.intsToStrings(values);
                } else if (storage.isLongTProp(id)) {
                    BMapIntLongLazy map = (BMapIntLongLazy) storage.tlongs.get(id);
                    if (map == null) {
                        return EMPTY_STRING;
                    }
                    long[] values = map.reverseKeySet();
                    Arrays.sort(values);
                    return ArrayHelper.longsToStrings(values);
                } else if (storage.isBooleanTProp(id)) {
                    // Boolean values are converted from the key set without sorting.
                    BMapIntBooleanLazy map = (BMapIntBooleanLazy) storage.tbooleans.get(id);
                    if (map == null) {
                        return EMPTY_STRING;
                    }
                    Set<Boolean> values = map.reverseKeySet();
                    return ArrayHelper.objectsToStrings(values);
                } else if (storage.isDateTProp(id)) {
                    // Date properties share the tlongs maps with long properties. They are sorted
                    // by their long value and only then formatted as dates.
                    BMapIntLongLazy map = (BMapIntLongLazy) storage.tlongs.get(id);
                    if (map == null) {
                        return EMPTY_STRING;
                    }
                    long[] values = map.reverseKeySet();
                    Arrays.sort(values);
                    return ArrayHelper.datesToStrings(values);
                }
                // Any property that matched none of the typed checks is read from tstrings.
                BMapIntStringLazy map = (BMapIntStringLazy) storage.tstrings.get(id);
                if (map == null) {
                    return EMPTY_STRING;
                }
                Set<String> values = map.reverseKeySet();
                List<String> ret = new ArrayList<String>(values.size());
                // For dmap properties, each stored string is passed to getDMap with a null owner,
                // and the results are what get sorted and returned.
                if (storage.isDMapTProp(id)) {
                    for (String s : values) {
                        ret.add(storage.getDMap(s, null, id));
                    }
                } else {
                    ret.addAll(values);
                }
                // Sorting happens after any dmap conversion, so the order follows the returned
                // strings, not the stored keys.
                Collections.sort(ret);
                return ret.toArray(new String[ret.size()]);
            }

        });
    }

    @Override
    protected int[] intsForTProperty(final int id) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                // Only int properties are read natively; every other kind goes through
                // stringsForTProperty and is parsed back, which runs a second read on the same
                // transaction.
                if (storage.isIntTProp(id)) {
                    BMapIntIntLazy map = (BMapIntIntLazy) storage.tintegers.get(id);
                    if (map == null) {
                        return EMPTY_INT;
                    }
                    int[] values = map.reverseKeySet();
                    Arrays.sort(values);
                    return values;
                }
                return ArrayHelper.stringsToInts(stringsForTProperty(id));
            }

        });
    }

    @Override
    protected long[] longsForTProperty(final int id) {
        return read(new ReadAction<long[]>() {

            @Override
            public final long[] read(Storage storage) {
                // Same pattern as intsForTProperty, with a native path only for long properties.
                // Date properties, although stored in tlongs, take the string path.
                if (storage.isLongTProp(id)) {
                    BMapIntLongLazy map = (BMapIntLongLazy) storage.tlongs.get(id);
                    if (map == null) {
                        return EMPTY_LONG;
                    }
                    long[] values = map.reverseKeySet();
                    Arrays.sort(values);
                    return values;
                }
                return ArrayHelper.stringsToLongs(stringsForTProperty(id));
            }

        });
    }

    /**
     * Returns one object's values for a property, in the order getDirect yields them. Unlike
     * stringsForTProperty, nothing here sorts them.
     */
    @Override
    protected String[] stringsForObject(final int id, final int prop) {
        return read(new ReadAction<String[]>() {

            @Override
            public final String[] read(Storage storage) {
                List<String> direct;
                String[] ret;
                if (storage.isIntTProp(prop)) {
                    BMapIntIntLazy tv = (BMapIntIntLazy) storage.tintegers.get(prop);
                    // A missing or empty value map ends the lookup early with EMPTY_STRING, before
                    // getDirect is called.
                    if (tv == null || tv.isEmpty()) {
                        return EMPTY_STRING;
                    }
                    return ArrayHelper.intsToStrings(tv.getDirect(id));
                } else if (storage.isLongTProp(prop)) {
                    BMapIntLongLazy tv = (BMapIntLongLazy) storage.tlongs.get(prop);
                    if (tv == null || tv.isEmpty()) {
                        return EMPTY_STRING;
                    }
                    return ArrayHelper.longsToStrings(tv.getDirect(id));
                } else if (storage.isBooleanTProp(prop)) {
                    BMapIntBooleanLazy tv = (BMapIntBooleanLazy) storage.tbooleans.get(prop);
                    if (tv == null || tv.isEmpty()) {
                        return EMPTY_STRING;
                    }
                    return ArrayHelper.booleansToStrings(tv.getDirect(id));
                } else if (storage.isDateTProp(prop)) {
                    BMapIntLongLazy tv = (BMapIntLongLazy) storage.tlongs.get(prop);
                    if (tv == null || tv.isEmpty()) {
                        return EMPTY_STRING;
                    }
                    // Date values are read from tlongs and formatted, matching the date branch of
                    // stringsForTProperty.
                    return ArrayHelper.datesToStrings(tv.getDirect(id));
                } else {
                    BMapIntStringLazy tv = (BMapIntStringLazy) storage.tstrings.get(prop);
                    if (tv == null || tv.isEmpty()) {
                        return EMPTY_STRING;
                    }
                    direct = tv.getDirect(id);
                    // Stored strings of dmap properties are converted through getDMap. Here the
                    // owner id is passed, where stringsForTProperty passes null.
                    if (storage.isDMapTProp(prop)) {
                        ret = new String[direct.size()];
                        int index = 0;
                        for (String s : direct) {
                            ret[index++] = storage.getDMap(s, id, prop);
                        }
                        return ret;
                    } else {
                        return direct.toArray(new String[direct.size()]);
                    }
                }
            }

        });
    }


    @Override
    protected int[] intsForObject(final int id, final int prop) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                // Non-int properties fall back to stringsForObject and are parsed, so their values
                // come back converted from their string form.
                if (storage.isIntTProp(prop)) {
                    BMapIntIntLazy tv = (BMapIntIntLazy) storage.tintegers.get(prop);
                    if (tv == null || tv.isEmpty()) {
                        return EMPTY_INT;
                    }
                    return tv.getDirect(id).toArray();
                }
                return ArrayHelper.stringsToInts(stringsForObject(id, prop));
            }

        });
    }

    @Override
    protected long[] longsForObject(final int id, final int prop) {
        return read(new ReadAction<long[]>() {

            @Override
            public final long[] read(Storage storage) {
                // Only long properties take the native path; date and other kinds are converted
                // from stringsForObject output.
                if (storage.isLongTProp(prop)) {
                    BMapIntLongLazy tv = (BMapIntLongLazy) storage.tlongs.get(prop);
                    if (tv == null || tv.isEmpty()) {
                        return EMPTY_LONG;
                    }
                    return tv.getDirect(id).toArray();
                }
                return ArrayHelper.stringsToLongs(stringsForObject(id, prop));
            }

        });
    }

    @Override
    protected int[] ovaluesForObject(final int id, final int prop) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                // Each object property has its own map from owner to value objects, so getDirect
                // here and getReverse in ownersForOProperty read the same map in opposite
                // directions.
                BMapIntIntLazy ov = (BMapIntIntLazy) storage.ovalues.get(prop);
                if (ov == null) {
                    return EMPTY_INT;
                }
                return ov.getDirect(id).toArray();
            }

        });
    }

    @Override
    protected int[] ownersForOProperty(final int prop, final int value) {
        return read(new ReadAction<int[]>() {

            @Override
            public final int[] read(Storage storage) {
                // Returns EMPTY_INT when the property has no value map yet.
                BMapIntIntLazy ov = (BMapIntIntLazy) storage.ovalues.get(prop);
                if (ov == null) {
                    return EMPTY_INT;
                }
                return ov.getReverse(value).toArray();
            }

        });
    }

    @Override
    protected int[] ownersForTProperty(final int prop, final String value) {
        return read(new ReadAction<int[]>() {

            // The string value is parsed into the property's own type before the map is checked,
            // so a bad number such as "abc" throws NumberFormatException even when no values are
            // stored.
            @Override
            public int[] read(Storage storage) {
                if (storage.isIntTProp(prop)) {
                    int intvalue = Integer.parseInt(value);
                    BMapIntIntLazy tvalues = (BMapIntIntLazy) storage.tintegers.get(prop);
                    if (tvalues == null || tvalues.isEmpty()) {
                        return EMPTY_INT;
                    }
                    return tvalues.getReverse(intvalue).toArray();
                } else if (storage.isLongTProp(prop)) {
                    // Long.parseLong accepts only decimal digits with an optional sign, so a
                    // date-formatted string fails here for long properties.
                    long longvalue = Long.parseLong(value);
                    BMapIntLongLazy tvalues = (BMapIntLongLazy) storage.tlongs.get(prop);
                    if (tvalues == null || tvalues.isEmpty()) {
                        return EMPTY_INT;
                    }
                    return tvalues.getReverse(longvalue).toArray();
                } else if (storage.isDateTProp(prop)) {
                    // Date lookups are matched on the exact long time returned by
                    // DateHelper.parse, the same representation the date maps store.
                    long longvalue = DateHelper.parse(value).getTime();
                    BMapIntLongLazy tvalues = (BMapIntLongLazy) storage.tlongs.get(prop);
                    if (tvalues == null || tvalues.isEmpty()) {
                        return EMPTY_INT;
                    }
                    return tvalues.getReverse(longvalue).toArray();
                } else if (storage.isBooleanTProp(prop)) {
                    // Boolean.parseBoolean gives true only for "true" in any letter case, so "yes"
                    // or "1" searches for owners of false.
                    boolean booleanvalue = Boolean.parseBoolean(value);
                    BMapIntBooleanLazy tvalues = (BMapIntBooleanLazy) storage.tbooleans.get(prop);
                    if (tvalues == null || tvalues.isEmpty()) {
                        return EMPTY_INT;
                    }
                    return tvalues.getReverse(booleanvalue).toArray();
                } else {
                    BMapIntStringLazy tvalues = (BMapIntStringLazy) storage.tstrings.get(prop);
                    if (tvalues == null || tvalues.isEmpty()) {
                        return EMPTY_INT;
                    }
                    if (storage.isDMapTProp(prop)) {
                        if (storage.isDMapBinaryTProp(prop)) {
                            throw new UnsupportedOperationException("not supported yet");
                        } else {

                            // Owners are collected in a list rather than a set, so nothing here
                            // removes an owner reached through two matching keys.
                            final IntList owners = CCreator.newIntList(16);
                            IntProcessor addAll = new IntProcessor() {

                                @Override
                                public boolean process(int i) {
                                    owners.add(i);
                                    return true;
                                }

                            };
                            // findDMap turns the searched value into the stored keys, and the
                            // owners of each key are appended in turn.
                            for (String s : storage.findDMap(value)) {
                                tvalues.getReverse(s).forEach(addAll);
                            }
                            return owners.toArray();
                        }
                    } else {
                        // Plain string properties are matched on the exact stored string.
                        return tvalues.getReverse(value).toArray();
                    }
                }
            }

        });
    }

    @Override
    protected Integer rangeForTProperty(final int id) {
        return read(new ReadAction<Integer>() {

            @Override
            public final Integer read(Storage storage) {
                // tpropRange is read forward, from property to range id, and the Integer is
                // returned exactly as storage gives it.
                return storage.tpropRange.getDirect(id);
            }

        });
    }

    @Override
    protected Integer rangeForOProperty(final int id) {
        return read(new ReadAction<Integer>() {

            @Override
            public final Integer read(Storage storage) {
                return storage.opropRange.getDirect(id);
            }

        });
    }

    @Override
    protected Integer domainForTProperty(final int id) {
        return read(new ReadAction<Integer>() {

            @Override
            public final Integer read(Storage storage) {
                // The forward counterpart of the reverse tpropDomain reads in tpropsDirectFast.
                return storage.tpropDomain.getDirect(id);
            }

        });
    }

    @Override
    protected Integer domainForOProperty(final int id) {
        return read(new ReadAction<Integer>() {

            @Override
            public final Integer read(Storage storage) {
                // The forward counterpart of the reverse opropDomain reads in opropsDirectFast.
                return storage.opropDomain.getDirect(id);
            }

        });
    }

    @Override
    protected String annoForEntity(final int id, final String name) {
        return read(new ReadAction<String>() {

            @Override
            public final String read(Storage storage) {
                // Returns null both when the entity has no annotation map and when the map has no
                // entry for name, so callers cannot tell these two cases apart.
                Map<String, String> anno = storage.annotations.get(id);
                if (anno != null) {
                    return anno.get(name);
                }
                return null;
            }

        });
    }

    @Override
    protected String[] annamesForEntity(final int id) {
        return read(new ReadAction<String[]>() {

            @Override
            public final String[] read(Storage storage) {
                Map<String, String> anno = storage.annotations.get(id);
                if (anno != null) {
                    // Names are copied into a new list and sorted, so the result does not depend
                    // on the map's own order.
                    ArrayList<String> ret = new ArrayList<String>(anno.keySet());
                    Collections.sort(ret);
                    return ret.toArray(new String[ret.size()]);
                }
                return EMPTY_STRING;
            }

        });
    }

    /**
     * Hands the raw Storage to the client inside a read, so the client runs under the worker's
     * current transaction.
     */
    @Override
    public <T> T clientDirect(final BoxDirectClient<T> client) {
        return read(new ReadAction<T>() {

            @Override
            public T read(Storage storage) {
                // Catching Exception also catches runtime exceptions, so even an
                // IllegalStateException thrown by the client reaches the caller wrapped in a
                // RuntimeException.
                try {
                    return client.process(storage);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }

        });
    }

    /**
     * Called first by read, execute, getTransactionId, commit, rollback and close.
     */
    final void assertOpen() {
        if (closed) {
            throw new IllegalStateException("Already closed worker");
        }
    }

    /**
     * Runs the write action in the current transaction, committing at once in
     * autocommit mode.
     *
     * @param action
     */
    final void execute(WriteAction action) {
        // Without autocommit, writes pile up in the same transaction until commit or rollback.
        // With autocommit, commit clears the field and the next call opens a fresh transaction.
        assertOpen();

        if (transaction == null) {
            transaction = box.openTransaction(ro);
        }

        transaction.write(action);
        if (autocommit) {
            commit();
        }
    }

    /**
     * Unlike execute, reads never commit, even in autocommit mode, so a run of queries stays in
     * one transaction.
     */
    final <T> T read(ReadAction<T> action) {
        assertOpen();

        if (transaction == null) {
            transaction = box.openTransaction(ro);
        }

        return transaction.read(action);
    }

    /**
     *
     * @return identity of transaction
     */
    @Override
    public int getTransactionId() {
        // Opens a transaction if needed, so the number always refers to a live transaction. After
        // commit or rollback the next call sees a new Transaction object and usually a different
        // number, though identity hash codes of distinct objects can coincide.
        assertOpen();

        if (transaction == null) {
            transaction = box.openTransaction(ro);
        }
        return System.identityHashCode(transaction);
    }

    /**
     * Applies all previously executed write-operations to storage.
     * <p>
     * @return {@code true} if operation is successfully, or {@code false} otherwise
     * @throws IllegalStateException     if worker is closed
     */
    @Override
    public boolean commit() {
        // close(false) applies the writes, and its result is returned. With no open transaction,
        // for example right after an earlier commit, it returns false without touching storage.
        assertOpen();

        if (transaction != null) {
            boolean ret = transaction.close(false);
            transaction = null;
            return ret;
        } else {
            return false;
        }
    }

    @Override
    public void rollback() {
        assertOpen();

        // Passing true discards the pending writes. With no open transaction this does nothing.
        if (transaction != null) {
            transaction.close(true);
            transaction = null;
        }
    }

    /**
     * Equivalent {@code rollback()} call.
     * <p>
     * It's safe to call this method after commit.
     */
    @Override
    public final void close() {
        // A second close throws IllegalStateException from assertOpen, because the flag set below
        // is checked first.
        assertOpen();

        // Any open transaction is discarded, as in rollback, so uncommitted writes are lost.
        try {
            if (transaction != null) {
                transaction.close(true);
                transaction = null;
            }
        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Closing transaction", e);
            throw e;
        }
        closed = true;
    }

}
