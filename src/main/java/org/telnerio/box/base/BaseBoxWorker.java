/*
 * Template base for a Box worker. Subclasses supply raw lookups through abstract hooks, and the
 * public methods choose a hook by entity kind. Most public readers call the hook first and check
 * the id only when the answer is empty. A real but empty answer therefore comes back as an empty
 * array, while an id of the wrong kind throws NotFoundException. Typed values are decoded from the
 * string hooks with Base64 or ArrayHelper. The query helpers run through a QContext and reshape
 * the result as Values.
 */
package org.telnerio.box.base;

import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntList;
import com.teacode.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.List;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.Entity;
import org.telnerio.box.RequireLevel;
import org.telnerio.box.exception.DomainException;
import org.telnerio.box.exception.NotFoundException;
import org.telnerio.box.helper.ArrayHelper;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.VMap;
import org.telnerio.box.helper.Values;
import org.telnerio.box.query.QContext;
import org.telnerio.box.query.Query;

public abstract class BaseBoxWorker implements BoxWorker {
    /**
     * Box this worker was created for, kept for subclasses.
     */
    protected final BaseBox box;
    /**
     * Shared zero-length arrays that subclasses can return for empty results without allocating
     * new ones.
     */
    protected final static int[] EMPTY_INT =  new int[0];
    protected final static long[] EMPTY_LONG =  new long[0];
    protected final static String[] EMPTY_STRING =  new String[0];

    protected BaseBoxWorker(BaseBox box) {
        this.box = box;
    }

    /**
     * Turns the null from id(name) into NotFoundException labelled "entity", so callers always get
     * a usable id.
     */
    public int resolve(final String name) {
        Integer id = id(name);
        if (id == null) {
            throw new NotFoundException("entity", name);
        }
        return id;
    }

    /**
     * Also checks the entity kind by identity. An unknown name, or an id with no entity, reports
     * only the expected kind. A mismatch reports both the expected and the actual kind.
     */
    public int resolve(final String name, final Entity type) {
        Integer id = id(name);
        if (id == null) {
            throw new NotFoundException(type.toString(), name);
        }
        Entity e = entity(id);
        if (e == null) {
            throw new NotFoundException(type.toString(), name);
        }
        if (e != type) {
            throw new NotFoundException(type.toString(), e.toString(), name);
        }
        return id;
    }

    /**
     * Joins kind names with ", " for error messages, for example ONTCLASS and ONTOBJECT become
     * their two toString values separated by a comma and a space. The ten characters per kind only
     * pre-size the builder.
     */
    private static String genList(Entity... types) {
        StringBuilder sb = new StringBuilder(types.length * 10);
        boolean first = true;
        for (Entity type : types) {
            if (first) {
                first = false;
            } else {
                sb.append(", ");
            }
            sb.append(type.toString());
        }
        return sb.toString();
    }

    /**
     * Returns null instead of throwing when the name is unknown. Otherwise it returns entity(id),
     * which may itself be null.
     */
    public Entity entity(final String name) {
        Integer id = id(name);
        if (id == null) {
            return null;
        }
        return entity(id);
    }

    /**
     * Requires the id to denote some entity of any kind and returns that kind. The error message
     * is built from name(id).
     */
    protected final Entity extractEntity(final int id) {
        Entity e = entity(id);
        if (e == null) {
            throw new NotFoundException("entity", name(id));
        }
        return e;
    }

    /**
     * Every extractEntity overload follows one pattern. No entity throws with the accepted list, a
     * different kind throws with the accepted list and the actual kind, and a match returns the
     * kind so callers can branch on it.
     */
    protected final Entity extractEntity(final int id, final Entity type) {
        Entity e = entity(id);
        if (e == null) {
            throw new NotFoundException(genList(type), name(id));
        }
        if (type == e) {
            return e;
        }
        throw new NotFoundException(genList(type), e.toString(), name(id));
    }

    /**
     * Used by range and domain, which accept either property kind.
     */
    protected final Entity extractEntity(final int id, final Entity type1, final Entity type2) {
        Entity e = entity(id);
        if (e == null) {
            throw new NotFoundException(genList(type1, type2), name(id));
        }
        if ((type1 == e) || (type2 == e)) {
            return e;
        }
        throw new NotFoundException(genList(type1, type2), e.toString(), name(id));
    }

    /**
     * Used where classes, objects and ontologies each have their own hook.
     */
    protected final Entity extractEntity(final int id, final Entity type1, final Entity type2, final Entity type3) {
        Entity e = entity(id);
        if (e == null) {
            throw new NotFoundException(genList(type1, type2, type3), name(id));
        }
        if ((type1 == e) || (type2 == e) || (type3 == e)) {
            return e;
        }
        throw new NotFoundException(genList(type1, type2, type3), e.toString(), name(id));
    }

    /**
     * Builds the ontology's name, then '#', then local. For example, ontology name "a" with local
     * "b" gives "a#b". The builder is sized to exactly that length.
     */
    public String name(final int uri, final String local) {
        String ont = name(uri);
        int size = ont.length() + 1 + local.length();
        StringBuilder sb = new StringBuilder(size);
        sb.append(ont).append('#').append(local);
        return sb.toString();
    }

    /**
     * Splits the full name with NameHelper and looks up the ontology part. The Integer from id is
     * unboxed, so a part with no id raises NullPointerException.
     */
    public int ontology(final int fn) {
        final String name = name(fn);
        if (name == null) {
            throw new NotFoundException("Entity", "id=" + fn);
        }
        return id(NameHelper.splitName(name).ontology());
    }

    /**
     * Same null check as ontology, but returns only the local part of the split name.
     */
    public String local(final int fn) {
        final String name = name(fn);
        if (name == null) {
            throw new NotFoundException("Entity", "id=" + fn);
        }
        return NameHelper.splitName(name).local();
    }

    /**
     * Hooks must return empty arrays, not null, because several wrappers read length.
     */
    protected abstract int[] objectsForOntology(int id);

    protected abstract int[] objectsForClass(int id);

    /**
     * The kind check runs before any hook here, so an id that is neither an ontology nor a class
     * throws before any lookup.
     */
    public int[] objects(final int id) {
        Entity e = extractEntity(id, Entity.ONTOLOGY, Entity.ONTCLASS);
        if (e == Entity.ONTOLOGY) {
            return objectsForOntology(id);
        }
        return objectsForClass(id);
    }

    protected abstract int[] objectsDirectForClass(int id);
    
    /**
     * Lazy validation: the hook answers first, and only an empty result is checked. A real class
     * with no direct objects returns the empty array. A non-class id throws from extractEntity. A
     * non-empty result skips the check entirely.
     */
    public int[] objectsDirect(final int id) {
        int[] ret = objectsDirectForClass(id);
        if (ret.length == 0) {
            extractEntity(id, Entity.ONTCLASS);
        }
        return ret;
    }

    protected abstract int[] classesForClass(int id);
    protected abstract int[] classesForObject(int id);
    protected abstract int[] classesForOntology(int id);
    
    /**
     * Anything that reaches the last branch is an object, because the three-kind check has already
     * rejected every other kind.
     */
    public int[] classes(final int id) {
        Entity e = extractEntity(id, Entity.ONTCLASS, Entity.ONTOBJECT, Entity.ONTOLOGY);
        if (e == Entity.ONTCLASS) {
            return classesForClass(id);
        }
        if (e == Entity.ONTOLOGY) {
            return classesForOntology(id);
        }
        return classesForObject(id);
    }

    protected abstract int[] classesDirectForClass(int id);
    protected abstract int[] classesDirectForObject(int id);
    protected abstract int[] classesDirectForOntology(int id);
    
    /**
     * Same dispatch as classes, using the direct-only hooks.
     */
    public int[] classesDirect(final int id) {
        Entity e = extractEntity(id, Entity.ONTCLASS, Entity.ONTOBJECT, Entity.ONTOLOGY);
        if (e == Entity.ONTCLASS) {
            return classesDirectForClass(id);
        }
        if (e == Entity.ONTOLOGY) {
            return classesDirectForOntology(id);
        }
        return classesDirectForObject(id);
    }

    protected abstract int[] subclassesForClass(int id);
    
    /**
     * Same lazy validation as objectsDirect, restricted to classes.
     */
    public int[] subclasses(final int id) {
        int[] ret = subclassesForClass(id);
        if (ret.length == 0) {
            extractEntity(id, Entity.ONTCLASS);
        }
        return ret;
    }

    protected abstract int[] subclassesDirectForClass(int id);
    
    public int[] subclassesDirect(final int id) {
        int[] ret = subclassesDirectForClass(id);
        if (ret.length == 0) {
            extractEntity(id, Entity.ONTCLASS);
        }
        return ret;
    }

    protected abstract int[] typesForOntology(int id);

    /**
     * Passes straight to the hook with no kind check, so validating the id is left to
     * typesForOntology.
     */
    public int[] types(final int id) {
        return typesForOntology(id);
    }
    
    protected abstract int[] tpropsForClass(int id);
    protected abstract int[] tpropsForObject(int id);
    protected abstract int[] tpropsForOntology(int id);
    
    /**
     * Tests ontology first, but the three accepted kinds still map one-to-one onto the three
     * hooks.
     */
    public int[] tprops(final int id) {
        Entity e = extractEntity(id, Entity.ONTCLASS, Entity.ONTOBJECT, Entity.ONTOLOGY);
        if (e == Entity.ONTOLOGY) {
            return tpropsForOntology(id);
        }
        if (e == Entity.ONTCLASS) {
            return tpropsForClass(id);
        }
        return tpropsForObject(id);
    }
    
    protected abstract int[] tpropsDirectForClass(int id);

    /**
     * Only classes have a direct variant, and they are checked only when the result is empty.
     */
    public int[] tpropsDirect(final int id) {
        int[] ret = tpropsDirectForClass(id);
        if (ret.length == 0) {
            extractEntity(id, Entity.ONTCLASS);
        }
        return ret;
    }
    
    protected abstract int[] opropsForClass(int id);
    protected abstract int[] opropsForObject(int id);
    protected abstract int[] opropsForOntology(int id);

    /**
     * Same dispatch as tprops, for object properties.
     */
    public int[] oprops(final int id) {
        Entity e = extractEntity(id, Entity.ONTCLASS, Entity.ONTOBJECT, Entity.ONTOLOGY);
        if (e == Entity.ONTOLOGY) {
            return opropsForOntology(id);
        }
        if (e == Entity.ONTCLASS) {
            return opropsForClass(id);
        }
        return opropsForObject(id);
    }

    protected abstract int[] opropsDirectForClass(int id);

    public int[] opropsDirect(final int id) {
        int[] ret = opropsDirectForClass(id);
        if (ret.length == 0) {
            extractEntity(id, Entity.ONTCLASS);
        }
        return ret;
    }

    /**
     * Stored text of a text property. Every typed reader for a property converts these same
     * strings.
     */
    protected abstract String[] stringsForTProperty(int id);

    /**
     * An empty array from a real text property is returned as it is. Any other id throws.
     */
    public String[] strings(final int id) {
        String[] ret = stringsForTProperty(id);
        if (ret.length == 0) {
            extractEntity(id, Entity.TPROPERTY);
        }
        return ret;
    }

    /**
     * Decodes each stored string as Base64, keeping order and count. A decoding IOException is
     * rethrown unchecked. Being protected and non-final, this can be overridden to store binaries
     * another way.
     */
    protected byte[][] bytesForTProperty(final int id) {
        String[] strings = stringsForTProperty(id);
        byte[][] ret = new byte[strings.length][];
        for (int t = 0; t < strings.length; t++) {
            try {
                ret[t] = Base64.decode(strings[t]);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return ret;
    }
    
    /**
     * Final, so the empty-result validation always wraps the overridable conversion.
     */
    public final byte[][] binaries(final int id) {
        byte[][] ret = bytesForTProperty(id);
        if (ret.length == 0) {
            extractEntity(id, Entity.TPROPERTY);
        }
        return ret;
    }

    /**
     * Conversion is delegated to ArrayHelper, which decides how malformed text behaves.
     */
    protected int[] intsForTProperty(final int id) {
        String[] strings = stringsForTProperty(id);
        return ArrayHelper.stringsToInts(strings);
    }

    public int[] ints(final int id) {
        int[] ret = intsForTProperty(id);
        if (ret.length == 0) {
            extractEntity(id, Entity.TPROPERTY);
        }
        return ret;
    }

    /**
     * longs, dateTimes and booleans repeat the hook-then-validate shape with their own ArrayHelper
     * conversion.
     */
    protected long[] longsForTProperty(final int id) {
        String[] strings = stringsForTProperty(id);
        return ArrayHelper.stringsToLongs(strings);
    }

    public long[] longs(final int id) {
        long[] ret = longsForTProperty(id);
        if (ret.length == 0) {
            extractEntity(id, Entity.TPROPERTY);
        }
        return ret;
    }

    protected Date[] dateTimesForTProperty(final int id) {
        String[] strings = stringsForTProperty(id);
        return ArrayHelper.stringsToDateTimes(strings);
    }

    public Date[] dateTimes(final int id) {
        Date[] ret = dateTimesForTProperty(id);
        if (ret.length == 0) {
            extractEntity(id, Entity.TPROPERTY);
        }
        return ret;
    }

    protected boolean[] booleansForTProperty(final int id) {
        String[] strings = stringsForTProperty(id);
        return ArrayHelper.stringsToBooleans(strings);
    }

    public boolean[] booleans(final int id) {
        boolean[] ret = booleansForTProperty(id);
        if (ret.length == 0) {
            extractEntity(id, Entity.TPROPERTY);
        }
        return ret;
    }

    /**
     * Passes when the property has no domain, or when the domain id is among classes(object).
     * Otherwise it throws DomainException naming the object, property and domain. For example,
     * domain 7 with classes {3, 7} passes, and {3, 5} throws. The calls to domain and classes also
     * check the kind of each id.
     */
    protected void assertDomain(final int object, final int prop) {
        Integer domain = domain(prop);
        if (domain != null) {
            int d = domain;
            for (int i : classes(object)) {
                if (i == d) {
                    return;
                }
            }
            throw new DomainException(name(object), name(prop), name(domain));
        }
    }

    /**
     * Values of one text property on one object. The per-object typed readers below all convert
     * from this.
     */
    protected abstract String[] stringsForObject(final int id, final int prop);

    /**
     * On an empty result, checks run in order: object kind, text-property kind, then domain, and
     * the first failure decides the exception. An empty array returns only for a valid object
     * whose classes permit the property.
     */
    public final String[] strings(final int id, final int prop) {
        String[] ret = stringsForObject(id, prop);
        if (ret.length == 0) {
            extractEntity(id, Entity.ONTOBJECT);
            extractEntity(prop, Entity.TPROPERTY);
            assertDomain(id, prop);
        }
        return ret;
    }

    /**
     * Decodes per-object values as Base64, exactly like bytesForTProperty.
     */
    protected byte[][] bytesForObject(final int id, final int prop) {
        String[] strings = stringsForObject(id, prop);
        byte[][] ret = new byte[strings.length][];
        for (int t = 0; t < strings.length; t++) {
            try {
                ret[t] = Base64.decode(strings[t]);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return ret;
    }

    public final byte[][] binaries(final int id, final int prop) {
        byte[][] ret = bytesForObject(id, prop);
        if (ret.length == 0) {
            extractEntity(id, Entity.ONTOBJECT);
            extractEntity(prop, Entity.TPROPERTY);
            assertDomain(id, prop);
        }
        return ret;
    }

    protected int[] intsForObject(final int id, final int prop) {
        String[] strings = stringsForObject(id, prop);
        return ArrayHelper.stringsToInts(strings);
    }

    /**
     * The remaining per-object readers repeat the empty-result checks of strings(id, prop) around
     * their own conversion hook.
     */
    public final int[] ints(final int id, final int prop) {
        int[] ret = intsForObject(id, prop);
        if (ret.length == 0) {
            extractEntity(id, Entity.ONTOBJECT);
            extractEntity(prop, Entity.TPROPERTY);
            assertDomain(id, prop);
        }
        return ret;
    }

    protected long[] longsForObject(final int id, final int prop) {
        String[] strings = stringsForObject(id, prop);
        return ArrayHelper.stringsToLongs(strings);
    }

    public final long[] longs(final int id, final int prop) {
        long[] ret = longsForObject(id, prop);
        if (ret.length == 0) {
            extractEntity(id, Entity.ONTOBJECT);
            extractEntity(prop, Entity.TPROPERTY);
            assertDomain(id, prop);
        }
        return ret;
    }

    protected Date[] dateTimesForObject(final int id, final int prop) {
        String[] strings = stringsForObject(id, prop);
        return ArrayHelper.stringsToDateTimes(strings);
    }

    public final Date[] dateTimes(final int id, final int prop) {
        Date[] ret = dateTimesForObject(id, prop);
        if (ret.length == 0) {
            extractEntity(id, Entity.ONTOBJECT);
            extractEntity(prop, Entity.TPROPERTY);
            assertDomain(id, prop);
        }
        return ret;
    }

    protected boolean[] booleansForObject(final int id, final int prop) {
        String[] strings = stringsForObject(id, prop);
        return ArrayHelper.stringsToBooleans(strings);
    }

    public final boolean[] booleans(final int id, final int prop) {
        boolean[] ret = booleansForObject(id, prop);
        if (ret.length == 0) {
            extractEntity(id, Entity.ONTOBJECT);
            extractEntity(prop, Entity.TPROPERTY);
            assertDomain(id, prop);
        }
        return ret;
    }

    /**
     * Writes the value at index without flushing or closing the writer. An index past the values,
     * or a write error, surfaces as RuntimeException.
     */
    public void string(final int object, final int tprop, final int index, final Writer writer) {
        try {
            writer.write(strings(object, tprop)[index]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Charset.forName runs before the file is opened, so an unknown encoding fails before the file
     * is touched. The writer is closed in finally even when the lookup throws. Failures from the
     * inner call end up as a RuntimeException wrapped again.
     */
    public void string(final int object, final int tprop, final int index, final File file, final String encoding) {
        try {
            Charset charset = Charset.forName(encoding);
            Writer writer = new OutputStreamWriter(new FileOutputStream(file), charset);
            try {
                string(object, tprop, index, writer);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Writes the whole decoded value at index and leaves the stream open for the caller.
     */
    public void binaries(final int object, final int tprop, final int index, final OutputStream out) {
        try {
            out.write(binaries(object, tprop)[index]);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * FileOutputStream creates or truncates the file before the lookup runs, and finally closes it
     * whether the write succeeds or not.
     */
    public void binaries(final int object, final int tprop, final int index, final File file) {
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                binaries(object, tprop, index, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Object-property values of one object, as ids.
     */
    protected abstract int[] ovaluesForObject(final int id, final int prop);

    /**
     * Object-property counterpart of strings(id, prop). An empty result is checked for object
     * kind, object-property kind and domain.
     */
    public final int[] objects(final int id, final int prop) {
        int[] ret = ovaluesForObject(id, prop);
        if (ret.length == 0) {
            extractEntity(id, Entity.ONTOBJECT);
            extractEntity(prop, Entity.OPROPERTY);
            assertDomain(id, prop);
        }
        return ret;
    }

    /**
     * Objects whose given object property holds value.
     */
    protected abstract int[] ownersForOProperty(final int prop, final int value);

    /**
     * Only the property is checked on an empty result. The value id is never validated.
     */
    public int[] owners(final int prop, final int value) {
        int[] ret = ownersForOProperty(prop, value);
        if (ret.length == 0) {
            extractEntity(prop, Entity.OPROPERTY);
        }
        return ret;
    }

    /**
     * Gathers every object that refers to obj through any object property of any ontology, by
     * joining the per-property results of the reverse hook. Only an empty total triggers the check
     * that obj is an object.
     */
    public int[] owners(final int obj) {
        IntList ret = CCreator.newIntList(16);
        for (int ontology : ontologies()) {
            for (int oprop : opropsForOntology(ontology)) {
                ret.addAll(ownersForOProperty(oprop, obj));
            }
        }
        if (ret.isEmpty()) {
            extractEntity(obj, Entity.ONTOBJECT);
        }
        return ret.toArray();
    }

    /**
     * Same scan over every text property of every ontology for a matching string. There is no
     * validation, so an unmatched value just gives an empty array.
     */
    public int[] owners(final String value) {
        IntList ret = CCreator.newIntList(16);
        for (int ontology : ontologies()) {
            for (int tprop : tpropsForOntology(ontology)) {
                ret.addAll(ownersForTProperty(tprop, value));
            }
        }
        return ret.toArray();
    }

    protected abstract int[] ownersForTProperty(final int prop, final String value);

    /**
     * Validates only the property, and only when nothing matched.
     */
    public int[] owners(final int prop, final String value) {
        int[] ret = ownersForTProperty(prop, value);
        if (ret.length == 0) {
            extractEntity(prop, Entity.TPROPERTY);
        }
        return ret;
    }

    protected abstract Integer rangeForTProperty(final int id);

    protected abstract Integer rangeForOProperty(final int id);

    /**
     * Picks the range hook by property kind. A null from the hook is returned unchanged.
     */
    public Integer range(final int id) {
        Entity e = extractEntity(id, Entity.TPROPERTY, Entity.OPROPERTY);
        if (e == Entity.TPROPERTY) {
            return rangeForTProperty(id);
        }
        return rangeForOProperty(id);
    }

    protected abstract Integer domainForTProperty(final int id);

    protected abstract Integer domainForOProperty(final int id);

    /**
     * Same dispatch as range. assertDomain treats a null result as no restriction.
     */
    public Integer domain(final int id) {
        Entity e = extractEntity(id, Entity.TPROPERTY, Entity.OPROPERTY);
        if (e == Entity.TPROPERTY) {
            return domainForTProperty(id);
        }
        return domainForOProperty(id);
    }

    protected abstract String annoForEntity(final int id, final String name);

    /**
     * The kind is checked only when the hook returns null. Then an unknown id throws
     * NotFoundException and an object id throws IllegalArgumentException. A non-null value is
     * returned with no kind check.
     */
    public String anno(final int id, final String name) {
        String ret = annoForEntity(id, name);
        if (ret == null) {
            if (extractEntity(id) == Entity.ONTOBJECT) {
                throw new IllegalArgumentException("Annotations are not allowed for objects");
            }
        }
        return ret;
    }

    protected abstract String[] annamesForEntity(final int id);

    /**
     * Same rule as anno, triggered by an empty name array instead of null.
     */
    public String[] annames(final int id) {
        String[] ret = annamesForEntity(id);
        if (ret.length == 0) {
            if (extractEntity(id) == Entity.ONTOBJECT) {
                throw new IllegalArgumentException("Annotations are not allowed for objects");
            }
        }
        return ret;
    }

    /**
     * Runs the query through the context against this worker, then converts the raw result into a
     * list with QContext.convertListValues.
     */
    public List<Values> q(final QContext ctx, final String query) {
        return QContext.convertListValues(this, ctx.execute(this, query));
    }

    public List<Values> q(final QContext ctx, final Query query) {
        return QContext.convertListValues(this, ctx.execute(this, query));
    }

    /**
     * Single-result form. Every typed q helper below goes through it and reads one view of the
     * returned Values.
     */
    public Values qValues(final QContext ctx, final String query) {
        return QContext.convertValues(this, ctx.execute(this, query));
    }

    public Values qValues(final QContext ctx, final Query query) {
        return QContext.convertValues(this, ctx.execute(this, query));
    }

    public Integer qObject(final QContext ctx, final String query) {
        return qValues(ctx, query).object();
    }

    public Integer qObject(final QContext ctx, final Query query) {
        return qValues(ctx, query).object();
    }

    public List<Integer> qObjects(final QContext ctx, final String query) {
        return qValues(ctx, query).objects();
    }
    
    public List<Integer> qObjects(final QContext ctx, final Query query) {
        return qValues(ctx, query).objects();
    }
    
    public VMap qMap(final QContext ctx, final String query) {
        return qValues(ctx, query).map();
    }
    
    public VMap qMap(final QContext ctx, final Query query) {
        return qValues(ctx, query).map();
    }
    
    public List<VMap> qMaps(final QContext ctx, final String query) {
        return qValues(ctx, query).maps();
    }
    
    public List<VMap> qMaps(final QContext ctx, final Query query) {
        return qValues(ctx, query).maps();
    }
    
    public String qString(final QContext ctx, final String query) {
        return qValues(ctx, query).string();
    }
    
    public String qString(final QContext ctx, final Query query) {
        return qValues(ctx, query).string();
    }
    
    public List<String> qStrings(final QContext ctx, final String query) {
        return qValues(ctx, query).strings();
    }
    
    public List<String> qStrings(final QContext ctx, final Query query) {
        return qValues(ctx, query).strings();
    }
    
    public Date qDate(final QContext ctx, final String query) {
        return qValues(ctx, query).dateTime();
    }
    
    public Date qDate(final QContext ctx, final Query query) {
        return qValues(ctx, query).dateTime();
    }
    
    public List<Date> qDates(final QContext ctx, final String query) {
        return qValues(ctx, query).dateTimes();
    }
    
    public List<Date> qDates(final QContext ctx, final Query query) {
        return qValues(ctx, query).dateTimes();
    }
    
    /**
     * A missing annotation makes valueOf throw NullPointerException, and an unknown level name
     * throws IllegalArgumentException. Both are caught here, so null means either no level set or
     * a name that matches no RequireLevel constant. An id with no entity throws.
     */
    public RequireLevel isRequired(final int ont) {
        try {
            // When an object has no annotation, anno throws IllegalArgumentException, which is
            // caught here too, so an object id yields null.
            return RequireLevel.valueOf(anno(ont, "http://telnerio.org/#required"));
        } catch (NullPointerException | IllegalArgumentException e) {
            return null;
        }
    }
}
