/*
 * Presents one ontology object as a read-only Map from property names to Values, reading
 * everything live through the worker on each call rather than holding a snapshot. Keys are the
 * object's TProperty and OProperty names, or alternate key names that MapHelper recognises, and
 * lookups build a fresh DirectTValues or DirectOValues wrapper for the matching property. All
 * mutators throw UnsupportedOperationException, and the m-prefixed shortcuts delegate to get and
 * then to one Values reader.
 */
package org.telnerio.box.helper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;
import org.telnerio.box.helper.impl.DirectOValues;
import org.telnerio.box.helper.impl.DirectTValues;
import org.telnerio.box.helper.impl.InverseOValues;

public final class VMap implements Map<String, Values> {

    private final BoxWorker worker;
    
    private final int objectId;
    
    /**
     * The id is stored without any check that it names an object.
     */
    public VMap(BoxWorker worker, int objectId) {
        this.worker = worker;
        this.objectId = objectId;
    }
    
    /**
     * The name is resolved to an object id once, here, and the map keeps reading that id
     * afterwards.
     */
    public VMap(BoxWorker worker, String objectName) {
        this (worker, worker.resolve(objectName, Entity.ONTOBJECT));
    }
    
    public int id() {
        return objectId;
    }
    
    public String name() {
        return worker.name(objectId);
    }
    
    @Override
    public int size() {
        // Sums the two property arrays, so two properties that share a MapHelper name count twice
        // here while keySet holds that name once.
        return worker.tprops(objectId).length + worker.oprops(objectId).length;
    }

    @Override
    public boolean isEmpty() {
        return size() == 0;
    }

    @Override
    public boolean containsKey(Object key) {
        // A non-String key fails with ClassCastException. Names the worker does not know as an
        // entity fall back to the MapHelper key checks; a known name counts only if it is a
        // TProperty or OProperty listed on this object.
        String name = (String) key;
        Entity entity = worker.entity(name);
        if (entity == null) {
            // are there maybe *key attributes?
            return (MapHelper.isTkey(worker, objectId, name) || MapHelper.isOkey(worker, objectId, name));
        }
        int id = worker.id(name);
        if (entity == Entity.TPROPERTY && RHelper.contains(worker.tprops(objectId), id))
            return true;
        if (entity == Entity.OPROPERTY && RHelper.contains(worker.oprops(objectId), id))
            return true;
        return false;
    }

    @Override
    public boolean containsValue(Object value) {
        throw new UnsupportedOperationException("Too slow operation");
    }

    @Override
    public Values get(Object key) {
        String name = (String) key;
        Entity entity = worker.entity(name);
        // The TKey check runs before the OKey check, so a name that passes both yields a
        // DirectTValues.
        if (entity == null) {
            // are there maybe *key attributes?
            if (MapHelper.isTkey(worker, objectId, name)) {
                return new DirectTValues(worker, objectId, MapHelper.tkey(worker, objectId, name));
            }
            else if (MapHelper.isOkey(worker, objectId, name)) {
                return new DirectOValues(worker, objectId, MapHelper.okey(worker, objectId, name));
            }
            return null;
        }
        // A known property that is not set on this object, or an entity of any other kind, gives
        // null, as Map.get does for an absent key.
        int id = worker.id(name);
        if (entity == Entity.TPROPERTY && RHelper.contains(worker.tprops(objectId), id))
            return new DirectTValues(worker, objectId, id);
        if (entity == Entity.OPROPERTY && RHelper.contains(worker.oprops(objectId), id))
            return new DirectOValues(worker, objectId, id);
        return null;
    }

    /**
     * Returns the reverse view of an object link through InverseOValues. TKeys and TProperties
     * throw IllegalArgumentException because only object links are followed backwards; unknown
     * names and OProperties not listed on this object return null.
     */
    public Values inverse(String name) {
        Entity entity = worker.entity(name);
        if (entity == null) {
            // are there maybe *key attributes?
            if (MapHelper.isTkey(worker, objectId, name))
                throw new IllegalArgumentException("Only OProperties and OKeys are supported (" + name + ")");
            else if (MapHelper.isOkey(worker, objectId, name))
                return new InverseOValues(worker, objectId, MapHelper.okey(worker, objectId, name));
            return null;
        }
        int id = worker.id(name);
        if (entity == Entity.TPROPERTY)
            throw new IllegalArgumentException("Only OProperties and OKeys are supported (" + name + ")");
        if (entity == Entity.OPROPERTY && RHelper.contains(worker.oprops(objectId), id))
            return new InverseOValues(worker, objectId, id);
        return null;
    }
    
    @Override
    public Values put(String key, Values value) {
        throw new UnsupportedOperationException("The map is read-only");
    }

    @Override
    public Values remove(Object key) {
        throw new UnsupportedOperationException("The map is read-only");
    }

    @Override
    public void putAll(Map<? extends String, ? extends Values> m) {
        throw new UnsupportedOperationException("The map is read-only");
    }

    @Override
    public void clear() {
        throw new UnsupportedOperationException("The map is read-only");
    }

    @Override
    public Set<String> keySet() {
        // Each property contributes its MapHelper name when there is one and its worker name
        // otherwise; the HashSet merges equal names.
        Set<String> ret = new HashSet<>();
        for (int prop : worker.tprops(objectId)) {
            String mname = MapHelper.name(worker, prop);
            if (mname != null)
                ret.add(mname);
            else
                ret.add(worker.name(prop));
        }
        for (int prop : worker.oprops(objectId)) {
            String mname = MapHelper.name(worker, prop);
            if (mname != null)
                ret.add(mname);
            else
                ret.add(worker.name(prop));
        }
        return ret;
    }

    @Override
    public Collection<Values> values() {
        // One wrapper per property, TProperties first and then OProperties, even when two
        // properties share a name.
        List<Values> ret = new ArrayList<>();
        for (int prop : worker.tprops(objectId)) {
            ret.add(new DirectTValues(worker, objectId, prop));
        }
        for (int prop : worker.oprops(objectId)) {
            ret.add(new DirectOValues(worker, objectId, prop));
        }
        return ret;
    }

    @Override
    public Set<Map.Entry<String, Values>> entrySet() {
        // The anonymous entries keep Object identity for equals and hashCode, so every property
        // gets its own entry even when two share a key name. getKey and getValue are recomputed on
        // each call.
        Set<Map.Entry<String, Values>> ret = new HashSet<>();
        for (final int prop : worker.tprops(objectId)) {
            ret.add(new Map.Entry<String, Values>() {
                @Override
                public String getKey() {
                    String mname = MapHelper.name(worker, prop);
                    if (mname != null)
                        return mname;
                    return worker.name(prop);
                }
                @Override
                public Values getValue() {
                    return new DirectTValues(worker, objectId, prop);
                }
                @Override
                public Values setValue(Values value) {
                    throw new UnsupportedOperationException("The entry is read-only");
                }});
        }
        for (final int prop : worker.oprops(objectId)) {
            ret.add(new Map.Entry<String, Values>() {
                @Override
                public String getKey() {
                    String mname = MapHelper.name(worker, prop);
                    if (mname != null)
                        return mname;
                    return worker.name(prop);
                }
                @Override
                public Values getValue() {
                    return new DirectOValues(worker, objectId, prop);
                }
                @Override
                public Values setValue(Values value) {
                    throw new UnsupportedOperationException("The entry is read-only");
                }});
        }
        return ret;
    }
    
    /**
     * Each shortcut requires the key to resolve: when get returns null, the chained call throws
     * NullPointerException.
     */
    public VMap mMap(String key) {
        return get(key).map();
    }
    
    public List<VMap> mMaps(String key) {
        return get(key).maps();
    }

    public int mSize(String key) {
        return get(key).size();
    }

    public boolean isObject(String key) {
        return get(key).isObject();
    }

    public String mString(String key) {
        return get(key).string();
    }
    
    public List<String> mStrings(String key) {
        return get(key).strings();
    }
    
    public Integer mInteger(String key) {
        return get(key).integer();
    }
    
    public List<Integer> mIntegers(String key) {
        return get(key).integers();
    }
    
    public Long mLong(String key) {
        return get(key).longV();
    }
    
    public List<Long> mLongs(String key) {
        return get(key).longs();
    }
    
    public Date mDateTime(String key) {
        return get(key).dateTime();
    }
    
    public List<Date> mDateTimes(String key) {
        return get(key).dateTimes();
    }
    
    public boolean mBoolean(String key) {
        return get(key).booleanV();
    }
    
    public List<Boolean> mBooleans(String key) {
        return get(key).booleans();
    }
 
}
