/*
 * Holds the engine's model in memory: a name-to-id table, one-valued maps from an entity to its
 * ontology and from a property to its domain and range, many-valued maps for subclasses, object
 * classes and per-property values, annotations, and a table from an id to its Entity kind.
 * createName records the kind of every non-object in idType, and getType falls back to the objects
 * map for objects. The verify methods throw the box exceptions when a name is malformed, already
 * taken, missing or of the wrong kind. A t-property's value kind comes from comparing its range
 * with the ids of the TELNERIO type names, and this drives getValueMap and the dmap checks.
 * Transitive class queries go to a Hierarchy, which dropStructureCache resets.
 */
package org.telnerio.fast.storage;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntByteMap;
import com.teacode.collection.primitive.IntCollection;
import com.teacode.collection.primitive.IntIntMap;
import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntObjectMap;
import com.teacode.collection.primitive.IntSet;
import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.IntProcessor;
import com.teacode.util.StringCompressor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.telnerio.box.Entity;
import org.telnerio.box.exception.AlreadyExistsException;
import org.telnerio.box.exception.IllegalNameException;
import org.telnerio.box.exception.NotFoundException;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.SplittedName;
import org.telnerio.fast.dmap.onefile.OFileDMap;
import org.telnerio.fast.id.IdSimpleSupport;
import org.telnerio.fast.id.IdSupport;
import org.telnerio.fast.util.mapmany.BMapInt;
import org.telnerio.fast.util.mapmany.BMapIntBooleanLazy;
import org.telnerio.fast.util.mapmany.BMapIntInt;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;
import org.telnerio.fast.util.mapmany.BMapIntLongLazy;
import org.telnerio.fast.util.mapmany.BMapIntStringLazy;
import org.telnerio.fast.util.mapone.BMapOneIntInt;

/**
 * All data of the engine: names with their ids, the links between entities and the values. The
 * actions read and change it under the engine's transactions.
 */
public class Storage {

    /**
     * Used only by getDMap, to report a dmap key that has no stored value.
     */
    private static final Logger logger = Logger.getLogger(Storage.class.getName());

    /**
     * isRange appends a type word to this, for example "int", and looks up the id of the resulting
     * name; the text is the same as Handler.TELNERIO followed by "#int".
     */
    private static final String TELNERIO = "http://telnerio.org/#";

    /**
     * id, name, createName, changeName, deleteNameAndAnno and refreshCounter all delegate to this.
     */
    public final IdSupport ids = new IdSimpleSupport();
    public final IntSet ontologies = CCreator.newIntSet(16);
    /**
     * An entity id to the id of its ontology.
     */
    public final BMapOneIntInt types = new BMapOneIntInt();
    public final BMapOneIntInt classes = new BMapOneIntInt();
    /**
     * Besides its use as a map, getType uses it to recognize an object, because createName gives
     * objects no idType entry.
     */
    public final BMapOneIntInt objects = new BMapOneIntInt();
    public final BMapOneIntInt tProperties = new BMapOneIntInt();
    public final BMapOneIntInt oProperties = new BMapOneIntInt();
    /**
     * A property id to its domain or range, null when it has none.
     */
    public final BMapOneIntInt tpropDomain = new BMapOneIntInt();
    /**
     * isRange reads this map, and its reverse index gives getDMapStringTProps and
     * getDMapBinaryTProps every property that has a dmap range.
     */
    public final BMapOneIntInt tpropRange = new BMapOneIntInt();
    public final BMapOneIntInt opropDomain = new BMapOneIntInt();
    public final BMapOneIntInt opropRange = new BMapOneIntInt();
    /**
     * A superclass to its direct subclasses.
     */
    public final BMapIntInt subclasses = new BMapIntInt();
    /**
     * An object to its direct classes.
     */
    public final BMapIntInt objectClasses = new BMapIntInt();
    /**
     * A property id to the values of each object.
     */
    public final IntObjectMap<BMapIntIntLazy> ovalues = CCreator.newIntObjectMap(100);
    /**
     * getValueMap falls back to this map for any range other than int, long, date and boolean, so
     * double and dmap properties keep their values here as text; compressStrings shares equal
     * instances among them.
     */
    public final IntObjectMap<BMapIntStringLazy> tstrings = CCreator.newIntObjectMap(100);
    /**
     * The map getValueMap picks for a property whose range is the int type.
     */
    public final IntObjectMap<BMapIntIntLazy> tintegers = CCreator.newIntObjectMap(100);
    /**
     * Long and date values; a date is kept as its milliseconds.
     */
    public final IntObjectMap<BMapIntLongLazy> tlongs = CCreator.newIntObjectMap(100);
    /**
     * The map getValueMap picks for a property whose range is the boolean type.
     */
    public final IntObjectMap<BMapIntBooleanLazy> tbooleans = CCreator.newIntObjectMap(100);
    /**
     * An entity id to its annotation name-to-value map; deleteNameAndAnno drops the whole entry,
     * and compressStrings replaces the values with shared instances.
     */
    public final IntObjectMap<Map<String, String>> annotations = CCreator.newIntObjectMap(1000);
    /**
     * The #maxcard annotation of a property.
     */
    public final IntIntMap propMaxCard = CCreator.newIntIntMap(100);
    /**
     * The Entity ordinal of every id that is not an object.
     */
    public final IntByteMap idType = CCreator.newIntByteMap(1000);

    /**
     * Null in memory mode.
     */
    public final OFileDMap dmap;
    /**
     * Starts the key of a dmap value that is kept in the key itself.
     */
    public final char dMapKeyPrefix = '=';
    public final int maxDMapValueAsKey = 64;
    public final boolean useCard;

    /**
     * Works out transitive sub- and superclasses from this storage's maps; dropStructureCache
     * resets it.
     */
    private final Hierarchy hierarchy = new Hierarchy(this);

    /**
     * With a null dmap, isDMapTProp and isDMapBinaryTProp are false for every property, and
     * getDMap and findDMap must not be called.
     */
    public Storage(OFileDMap dmap, boolean useCard) {
        this.dmap = dmap;
        this.useCard = useCard;
    }

    /**
     * Null stands for an unknown name; the verify methods rely on this.
     */
    public Integer id(String name) {
        return ids.id(name);
    }

    public String name(Integer id) {
        return ids.name(id);
    }

    /**
     * Joins the names with ", " in the collection's iteration order, so ids named a#x and a#y give
     * "a#x, a#y"; an empty collection gives "".
     */
    public String names(IntCollection list) {
        final StringBuilder sb = new StringBuilder();
        list.forEach(new IntProcessor() {
            public boolean process(int id) {
                if (sb.length() > 0)
                    sb.append(", ");
                sb.append(name(id));
                return true;
            }
        });
        return sb.toString();
    }

    /**
     * The id of the ontology of a full name; null when the name has no '#'.
     */
    public Integer ontology(String fullName) {
        SplittedName sn = NameHelper.splitName(fullName);
        return sn == null ? null : id(sn.ontology());
    }

    /**
     * An object gets no idType entry, so getType returns ONTOBJECT for it only once the object is
     * also a key of the objects map; until then it returns null.
     */
    public int createName(String name, Entity type) {
        int id = ids.createName(name);
        if (type != Entity.ONTOBJECT)
            idType.put(id, (byte) type.ordinal());
        return id;
    }

    public void changeName(String name, String newName) {
        ids.changeName(name, newName);
    }

    /**
     * Only the name, annotations, kind and max cardinality of the id are removed here; the
     * structure and value maps keep any entries they hold for the id.
     */
    public void deleteNameAndAnno(String name) {
        int id = ids.deleteName(name);
        annotations.removeKey(id);
        idType.removeKey(id);
        propMaxCard.removeKey(id);
    }

    public void refreshCounter() {
        ids.refreshCounter();
    }

    /**
     * Null when no entity has the id.
     */
    public Entity getType(int id) {
        // The byte is the ordinal that createName stored, so Entity.values() turns it back into
        // the kind.
        Byte type = idType.get(id);
        if (type != null)
            return Entity.values()[type];
        // Reached for ids without an idType entry: an object is found through the objects map, and
        // anything else gives null.
        return objects.containsDirectKey(id) ? Entity.ONTOBJECT : null;
    }

    public void verifyNewOntology(String uri) {
        // An ontology uri must be non-empty and hold no '#', because an entity's full name is the
        // uri, '#' and a local part; "o#x" is rejected.
        if (uri == null || uri.isEmpty() || uri.indexOf('#') >= 0)
            throw new IllegalNameException(uri);
        if (id(uri) != null)
            throw new AlreadyExistsException("ontology", uri);
    }

    public void verifyNewEntity(String name, String type) {
        // The checks run in order: a full name with a non-empty local part, then a name not yet in
        // use, then an existing ontology; "o#" fails at the first step.
        SplittedName sn = name == null ? null : NameHelper.splitName(name);
        if (sn == null || sn.local().isEmpty())
            throw new IllegalNameException(name);
        if (id(name) != null)
            throw new AlreadyExistsException(type, name);
        Integer ont = id(sn.ontology());
        // The ontology part must be a known id of kind ONTOLOGY; a name in use as a class, for
        // instance, fails here too.
        if (ont == null || getType(ont) != Entity.ONTOLOGY)
            throw new NotFoundException("ontology", sn.ontology());
    }

    public void verifyExistentEntity(String name) {
        if (name == null || id(name) == null)
            throw new NotFoundException("entity", name);
    }

    public void verifyExistentOntology(String uri) {
        verifyExistent(uri, Entity.ONTOLOGY, "ontology");
    }

    public void verifyExistentType(String name) {
        verifyExistent(name, Entity.TYPE, "type");
    }

    public void verifyExistentClass(String name) {
        verifyExistent(name, Entity.ONTCLASS, "class");
    }

    public void verifyExistentObject(String name) {
        verifyExistent(name, Entity.ONTOBJECT, "object");
    }

    public void verifyExistentOProperty(String name) {
        verifyExistent(name, Entity.OPROPERTY, "oproperty");
    }

    public void verifyExistentTProperty(String name) {
        verifyExistent(name, Entity.TPROPERTY, "tproperty");
    }

    /**
     * Two forms of NotFoundException: a missing name, or a name of another kind, which reports the
     * found kind in lower case, or "null" when getType knows no kind for the id.
     */
    private void verifyExistent(String name, Entity expected, String kind) {
        Integer id = name == null ? null : id(name);
        if (id == null)
            throw new NotFoundException(kind, name);
        Entity found = getType(id);
        if (found != expected)
            throw new NotFoundException(kind, String.valueOf(found).toLowerCase(), name);
    }

    /**
     * An annotation name must be a full name: a non-empty ontology and local part.
     */
    public static void verifyAnnoName(String annoName) {
        SplittedName sn = NameHelper.splitName(annoName);
        if (sn == null || sn.ontology().isEmpty() || sn.local().isEmpty())
            throw new IllegalNameException(annoName);
    }

    /**
     * The property's direct range must be the id of TELNERIO plus the type word; if that type name
     * has never been created, id returns null and the result is false. A null propId is accepted
     * so the dmap checks can take one.
     */
    private boolean isRange(Integer propId, String type) {
        if (propId == null)
            return false;
        Integer range = tpropRange.getDirect(propId);
        return range != null && range.equals(id(TELNERIO + type));
    }

    public boolean isIntTProp(int propId) {
        return isRange(propId, "int");
    }

    public boolean isLongTProp(int propId) {
        return isRange(propId, "long");
    }

    public boolean isDateTProp(int propId) {
        return isRange(propId, "date");
    }

    public boolean isBooleanTProp(int propId) {
        return isRange(propId, "boolean");
    }

    /**
     * getValueMap does not ask this, so double values fall through to tstrings.
     */
    public boolean isDoubleTProp(int propId) {
        return isRange(propId, "double");
    }

    public boolean isDMapTProp(Integer propId) {
        // Both dmap checks also require a dmap; isDeclaredDMapBinaryTProp gives the declared range
        // even in memory mode.
        return dmap != null && (isRange(propId, "dmapString") || isRange(propId, "dmapBinary"));
    }

    public boolean isDMapBinaryTProp(Integer propId) {
        return dmap != null && isRange(propId, "dmapBinary");
    }

    public boolean isDeclaredDMapBinaryTProp(Integer propId) {
        return isRange(propId, "dmapBinary");
    }

    public IntSet getDMapStringTProps() {
        // Uses the reverse index of tpropRange: every property whose range is the dmapString type.
        return tpropRange.getReverse(id(TELNERIO + "dmapString"));
    }

    public IntSet getDMapBinaryTProps() {
        return tpropRange.getReverse(id(TELNERIO + "dmapBinary"));
    }

    /**
     * The map that holds the values of a t-property for its current range, null when it has none
     * yet.
     */
    public BMapInt getValueMap(int propId) {
        // The order of the checks decides the map: int goes to tintegers, long and date share
        // tlongs, boolean goes to tbooleans, and everything else, double and dmap included, goes
        // to tstrings. A property with range long and no values yet gives null.
        if (isIntTProp(propId))
            return tintegers.get(propId);
        if (isLongTProp(propId) || isDateTProp(propId))
            return tlongs.get(propId);
        if (isBooleanTProp(propId))
            return tbooleans.get(propId);
        return tstrings.get(propId);
    }

    /**
     * The value of a dmap key; a key that starts with dMapKeyPrefix holds the value itself.
     */
    public String getDMap(String key, Integer ownerId, int propId) {
        // An inline key such as "=abc" gives "abc" without a dmap lookup.
        if (key.charAt(0) == dMapKeyPrefix)
            return key.substring(1);
        String value = dmap.getValue(key);
        // A missing value is logged and read as an empty string instead of failing the read.
        if (value == null) {
            logger.severe("Missing dmap value " + key + " of " + name(ownerId) + ", " + name(propId));
            return "";
        }
        return value;
    }

    /**
     * Every key that holds the value.
     */
    public Collection<String> findDMap(String value) {
        // The dmap keys are copied into a list that can be added to, and the inline form is added
        // because the same value may also be kept inside a key; value "abc" gives the stored keys
        // plus "=abc".
        List<String> keys = new ArrayList<String>(dmap.findKeys(value));
        keys.add(dMapKeyPrefix + value);
        return keys;
    }

    public IntSet getAllSubclasses(Integer classId) {
        return hierarchy.getAllSubclasses(classId);
    }

    public IntSet getAllSuperclasses(Integer classId) {
        return hierarchy.getAllSuperclassed(classId);
    }

    public IntSet getAllSuperclasses(IntList classIds) {
        return hierarchy.getAllSuperclasses(classIds);
    }

    public void dropStructureCache() {
        hierarchy.reset();
    }

    /**
     * Makes equal string values and annotations share one instance.
     */
    public void compressStrings() {
        // One compressor serves both passes, so an equal string in a value and in an annotation
        // ends up as one instance.
        final StringCompressor compressor = new StringCompressor();
        tstrings.forEachEntry(new IntObjectProcessor<BMapIntStringLazy>() {
            public boolean process(int prop, BMapIntStringLazy values) {
                // BMapIntList.replaceAll drops the reverse index, which the next reverse query
                // rebuilds from the new values.
                values.replaceAll(compressor::string);
                return true;
            }
        });
        annotations.forEachEntry(new IntObjectProcessor<Map<String, String>>() {
            public boolean process(int id, Map<String, String> anno) {
                anno.replaceAll((name, value) -> compressor.string(value));
                return true;
            }
        });
        compressor.logStats();
    }
}
