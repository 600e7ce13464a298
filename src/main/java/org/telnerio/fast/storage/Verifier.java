/*
 * Runs consistency checks over a storage and reports each problem with logger.severe instead of
 * throwing, so verify always runs every check. The checks cover four things: each name maps to one
 * id and back to itself; each t-property, o-property, type, class and object has a known ontology;
 * that ontology is the prefix of its name; and typed t-property values match the property's
 * declared range. verify gathers the five entity maps under labels, so both ontology checks share
 * one loop and one message format.
 */
package org.telnerio.fast.storage;

import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.ObjectProcessor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.telnerio.box.helper.NameHelper;
import org.telnerio.fast.id.IdSupport;
import org.telnerio.fast.util.mapmany.BMapIntBooleanLazy;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;
import org.telnerio.fast.util.mapmany.BMapIntLongLazy;
import org.telnerio.fast.util.mapmany.BMapIntStringLazy;
import org.telnerio.fast.util.mapone.BMapOneIntInt;

public class Verifier {

    private static final Logger logger = Logger.getLogger(Verifier.class.getName());

    private static void verifyDupNames(Storage storage) {
        final IdSupport ids = storage.ids;
        // Holds the names seen so far, so each repeat is reported; a name yielded three times logs
        // two messages.
        final Set<String> names = new HashSet<String>(ids.size());
        ids.forEachName(new ObjectProcessor<String>() {
            public boolean process(String name) {
                if (names.contains(name)) {
                    logger.severe("Duplicate name (one name for many ids): " + name);
                }
                names.add(name);
                return true;
            }
        });
    }

    private static void verifyIdNames(Storage storage) {
        final IdSupport ids = storage.ids;
        ids.forEachName(new ObjectProcessor<String>() {
            public boolean process(String name) {
                // Round trip name→id→name. For example, "a" mapping to 7 while 7 maps to "b" logs
                // "a->7, but 7->b".
                int id = ids.id(name);
                String s = ids.name(id);
                if (!s.equals(name)) {
                    logger.severe("Wrong name-id link. " + name + "->" + id + ", but " + id + "->" + s);
                }
                return true;
            }
        });
    }

    /**
     * Formats "name (id)" for log messages.
     */
    private static String nameId(Storage storage, Integer id) {
        StringBuilder sb = new StringBuilder();
        sb.append(storage.name(id)).append(" (").append(id).append(')');
        return sb.toString();
    }

    private static String nameId(Storage storage, String name) {
        StringBuilder sb = new StringBuilder();
        // The id comes from storage.id, so a name without an id prints as "name (null)".
        sb.append(name).append(" (").append(storage.id(name)).append(')');
        return sb.toString();
    }

    private static void verifyOntologyExistence(Storage storage, Map<String, BMapOneIntInt> entities) {

        // The label, for example "class", appears in each message so the entity kind is visible.
        for (Map.Entry<String, BMapOneIntInt> entity : entities.entrySet()) {
            final String entityType = entity.getKey();
            final BMapOneIntInt map = entity.getValue();
            int[] keys = map.directKeySet();
            for (int i : keys) {
                Integer id = i;
                final Integer ontId = map.getDirect(id);
                // Reports any entity whose linked ontology id is not in storage.ontologies.
                if (!storage.ontologies.contains(ontId)) {
                    logger.severe("Unknown ontology: " + nameId(storage, ontId) + " for "
                            + entityType + ' '+ nameId(storage, id));
                }
            }
        }
    }

    private static void verifyOntologyLink(Storage storage, Map<String, BMapOneIntInt> entities) {

        for (Map.Entry<String, BMapOneIntInt> entity : entities.entrySet()) {
            final String entityType = entity.getKey();
            final BMapOneIntInt map = entity.getValue();
            int[] keys = map.directKeySet();
            for (int i : keys) {
                Integer id = i;
                final String fullName = storage.name(id);
                final Integer ontId = map.getDirect(id);
                String ontName = storage.name(ontId);
                if (!fullName.startsWith(ontName + '#')) {
                    // The expected ontology is derived from the full name with
                    // NameHelper.splitName, and its id is looked up for the message.
                    String correctName = NameHelper.splitName(fullName).ontology();
                    logger.severe("Wrong ontology: " + nameId(storage, ontId) + " for "
                            + entityType + ' '+ nameId(storage, id) + ", must be " + nameId(storage, correctName));
                }
            }
        }
    }

    private static void verifyTPropertiesType(final Storage storage) {
        // Range ids are looked up once per call. If a name has no id, its variable is null, and
        // range.equals(null) is false for every property.
        final Integer intType = storage.id("http://telnerio.org/#int");
        final Integer longType = storage.id("http://telnerio.org/#long");
        final Integer dateType = storage.id("http://telnerio.org/#date");
        final Integer booleanType = storage.id("http://telnerio.org/#boolean");

        storage.tstrings.forEachEntry(new IntObjectProcessor<BMapIntStringLazy>() {
            public boolean process(int key, BMapIntStringLazy value) {
                Integer range = storage.tpropRange.getDirect(key);
                // String values are flagged only when the range is int, long, date or boolean; a
                // property with no declared range, or any other range, passes.
                if (range != null) {
                    if (range.equals(intType)) {
                        logger.severe(new StringBuilder().append("TProperty ").
                                append(nameId(storage, key)).append(" has string values, but its range is ").
                                append("http://telnerio.org/#int").toString());
                    }
                    if (range.equals(longType)) {
                        logger.severe(new StringBuilder().append("TProperty ").
                                append(nameId(storage, key)).append(" has string values, but its range is ").
                                append("http://telnerio.org/#long").toString());
                    }
                    if (range.equals(dateType)) {
                        logger.severe(new StringBuilder().append("TProperty ").
                                append(nameId(storage, key)).append(" has string values, but its range is ").
                                append("http://telnerio.org/#date").toString());
                    }
                    if (range.equals(booleanType)) {
                        logger.severe(new StringBuilder().append("TProperty ").
                                append(nameId(storage, key)).append(" has string values, but its range is ").
                                append("http://telnerio.org/#boolean").toString());
                    }
                }
                return true;
            }
        });
        storage.tintegers.forEachEntry(new IntObjectProcessor<BMapIntIntLazy>() {
            public boolean process(int key, BMapIntIntLazy value) {
                Integer range = storage.tpropRange.getDirect(key);
                // Unlike strings, integer values with no declared range are also reported, as are
                // values whose range is anything other than int.
                if (range == null || !range.equals(intType)) {
                    logger.severe(new StringBuilder().append("TProperty ").append(nameId(storage, key)).
                            append(" has integer values, but its range is not ").append("http://telnerio.org/#int").
                            toString());
                }
                return true;
            }
        });
        storage.tlongs.forEachEntry(new IntObjectProcessor<BMapIntLongLazy>() {
            public boolean process(int key, BMapIntLongLazy value) {
                Integer range = storage.tpropRange.getDirect(key);
                // Long values are accepted for both long and date ranges; any other range, or
                // none, is reported.
                if (range == null || !(range.equals(longType) || range.equals(dateType))) {
                    logger.severe(new StringBuilder().append("TProperty ").append(nameId(storage, key)).
                            append(" has long values, but its range is not ").append("http://telnerio.org/#long").
                            append(" or ").append("http://telnerio.org/#date").toString());
                }
                return true;
            }
        });
        storage.tbooleans.forEachEntry(new IntObjectProcessor<BMapIntBooleanLazy>() {
            public boolean process(int key, BMapIntBooleanLazy value) {
                Integer range = storage.tpropRange.getDirect(key);
                // Boolean values need a declared boolean range; no range also counts as an error.
                if (range == null || !range.equals(booleanType)) {
                    logger.severe(new StringBuilder().append("TProperty ").append(nameId(storage, key)).
                            append(" has boolean values, but its range is not ").append("http://telnerio.org/#boolean").
                            toString());
                }
                return true;
            }
        });
    }

    public static void verify(Storage storage) {
        logger.info("Verify");
        // HashMap iteration order is not fixed, so the order of messages across the five entity
        // kinds can vary between runs.
        Map<String, BMapOneIntInt> entities = new HashMap<String, BMapOneIntInt>(5);
        entities.put("t-property", storage.tProperties);
        entities.put("o-property", storage.oProperties);
        entities.put("type", storage.types);
        entities.put("class", storage.classes);
        entities.put("object", storage.objects);
        // Name and id checks run first, then the ontology link and existence checks over the same
        // five maps, and finally the value-type check.
        verifyDupNames(storage);
        verifyIdNames(storage);
        verifyOntologyLink(storage, entities);
        verifyOntologyExistence(storage, entities);
        verifyTPropertiesType(storage);
        logger.info("Verified");
    }

}
