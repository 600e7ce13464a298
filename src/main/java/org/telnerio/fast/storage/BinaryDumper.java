/*
 * Writes the whole storage to one binary file and reads it back. dumpBinary first writes every id
 * name and builds a map from each storage id to that name's position in the list. dumpStructure
 * and dumpValues then write tagged sections whose ids all pass through that map, and an END tag
 * closes the file. load reads four-character tags in a loop and routes each section into the
 * matching storage field until it reaches END. The names section must come before any section that
 * uses ids, and structure must come before values, because the value loaders ask storage for
 * property and entity types.
 */
package org.telnerio.fast.storage;

import com.teacode.collection.primitive.BooleanList;
import com.teacode.collection.primitive.CCreator;
import com.teacode.collection.primitive.IntByteMap;
import com.teacode.collection.primitive.IntIntMap;
import com.teacode.collection.primitive.IntList;
import com.teacode.collection.primitive.IntObjectMap;
import com.teacode.collection.primitive.IntSet;
import com.teacode.collection.primitive.LongList;
import com.teacode.collection.primitive.process.BooleanProcessor;
import com.teacode.collection.primitive.process.IntObjectProcessor;
import com.teacode.collection.primitive.process.IntProcessor;
import com.teacode.collection.primitive.process.LongProcessor;
import com.teacode.file.buffer.ReadBuffer;
import com.teacode.file.buffer.WriteBuffer;
import com.teacode.util.StringCompressor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.telnerio.box.Entity;
import org.telnerio.box.helper.DateHelper;
import org.telnerio.fast.id.IdSupport;
import org.telnerio.fast.util.AnnoNameVerifier;
import org.telnerio.fast.util.mapmany.BMapIntBooleanLazy;
import org.telnerio.fast.util.mapmany.BMapIntInt;
import org.telnerio.fast.util.mapmany.BMapIntIntLazy;
import org.telnerio.fast.util.mapmany.BMapIntLongLazy;
import org.telnerio.fast.util.mapmany.BMapIntStringLazy;
import org.telnerio.fast.util.mapone.BMapOneIntInt;

public class BinaryDumper {
    private static final Logger logger = Logger.getLogger(BinaryDumper.class.getName());
    
    /**
     * Every section starts with one of these tags, written as exactly four raw ASCII characters
     * because load always reads a fixed four-character tag; END_TAG is padded with a space to keep
     * that width.
     */
    private static final String ONTO_TAG = "Onto";
    private static final String TYPE_TAG = "Type";
    private static final String CLASS_TAG = "Clas";
    private static final String SUBCLASS_TAG = "SubC";
    private static final String OPROPERTY_TAG = "OPrp";
    private static final String ODOMAIN_TAG = "ODmn";
    private static final String ORANGE_TAG = "ORng";
    private static final String TPROPERTY_TAG = "TPrp";
    private static final String TDOMAIN_TAG = "TDmn";
    private static final String TRANGE_TAG = "TRng";
    private static final String OBJECT_TAG = "Obje";
    private static final String OBJECT_CLASS_TAG = "OCla";
    private static final String OVALUE_TAG = "OVlu";
    private static final String TSTRINGS_TAG = "TStr";
    private static final String TINTEGER_TAG = "TInt";
    private static final String TLONG_TAG = "TLon";
    private static final String TBOOLEAN_TAG = "TBol";
    private static final String NAME_TAG = "Name";
    private static final String ANNOTATION_TAG = "Anno";
    private static final String END_TAG = "End ";
    
    private final Storage storage;
    /**
     * Boolean values take one byte each; on load only the byte 1 reads as true.
     */
    private final static byte TRUE = (byte)1;
    private final static byte FALSE = (byte)0;
    
    public BinaryDumper(Storage storage) {
        this.storage = storage;
    }

    /**
     * Writes a one-to-one map section: the tag, the key count, then for each key its dump id and
     * either its value's dump id or a null int. For example key 17 mapped to 42, with newId
     * holding 17 to 0 and 42 to 5, is written as the pair 0, 5.
     */
    private static void putMap(final WriteBuffer buf, String sign, final IntIntMap newId, BMapOneIntInt maps) throws IOException {
        buf.putRAWASCII(sign);
        int[] ids = maps.directKeySet();
        buf.putInt(ids.length);
        for (int oldId : ids) {
            buf.putInt(newId.get(oldId));
            // A key can be present with no value, and the null marker keeps the record two ints
            // wide so the reader stays aligned.
            Integer vId = maps.getDirect(oldId);
            if (vId != null) {
                buf.putInt(newId.get(vId));
            } else {
                buf.putNullInt();
            }
        }
    }
    
    /**
     * Reads a section written by the one-to-one putMap. When entity is given, each key is also
     * recorded in types with that entity's ordinal as a byte, which is how types, classes and
     * properties get their kind on load; a null entity adds only the mapping.
     */
    private static void getMap(ReadBuffer buf, BMapOneIntInt maps, IntByteMap types, Entity entity) throws IOException {
        int len = buf.getInt();
        if (entity == null) {
            for (int i = 0; i < len; i++) {
                // Java evaluates arguments left to right, so the first int read is the key and the
                // second the value, matching the write order.
                maps.put(buf.getInt(), buf.getInt());
            }
        } else {
            byte typeByte = (byte)entity.ordinal();
            for (int i = 0; i < len; i++) {
                int id = buf.getInt();
                maps.put(id, buf.getInt());
                types.put(id, typeByte);
            }
        }
    }
    
    /**
     * Writes a one-to-many map section: tag, key count, then for each key its dump id, its value
     * count and each value translated through newId.
     */
    private static void putMap(final WriteBuffer buf, String sign, final IntIntMap newId, BMapIntInt maps) throws IOException {
        buf.putRAWASCII(sign);
        int[] ids = maps.keys();
        buf.putInt(ids.length);
        IntProcessor putAll = new IntProcessor() {
            @Override
            public boolean process(int i) {
                buf.putInt(newId.get(i));
                return true;
            }
        };
        for (int oldId: ids) {
            buf.putInt(newId.get(oldId));
            IntList values = maps.getDirect(oldId);
            buf.putInt(values.size());
            values.forEach(putAll);
        }
    }

    /**
     * Reads the one-to-many layout back, adding values to their key in file order; ids are used as
     * read because the names section already gave each name an id equal to its dump position.
     */
    private static void getMap(ReadBuffer buf, BMapIntInt maps) throws IOException {
        int len = buf.getInt();
        for (int i = 0; i < len; i++) {
            int id = buf.getInt();
            int len2 = buf.getInt();
            for (int j = 0; j < len2; j++) {
                maps.add(id, buf.getInt().intValue());
            }
        }
    }
    
    /**
     * Writes the ontology id list, then each structural map under its own tag; load dispatches by
     * tag, so the order among these sections does not matter to it, but every id written here goes
     * through newId.
     */
    private void dumpStructure(final WriteBuffer buf, final IntIntMap newId) throws IOException {
        IntSet ids = storage.ontologies;
        buf.putRAWASCII(ONTO_TAG);
        buf.putInt(ids.size());
        ids.forEach(new IntProcessor() {
            @Override
            public boolean process(int i) {
                buf.putInt(newId.get(i));
                return true;
            }
        });
        
        putMap(buf, TYPE_TAG, newId, storage.types);
        putMap(buf, CLASS_TAG, newId, storage.classes);
        putMap(buf, SUBCLASS_TAG, newId, storage.subclasses);
        putMap(buf, OPROPERTY_TAG, newId, storage.oProperties);
        putMap(buf, ODOMAIN_TAG, newId, storage.opropDomain);
        putMap(buf, ORANGE_TAG, newId, storage.opropRange);
        putMap(buf, TPROPERTY_TAG, newId, storage.tProperties);
        putMap(buf, TDOMAIN_TAG, newId, storage.tpropDomain);
        putMap(buf, TRANGE_TAG, newId, storage.tpropRange);
        putMap(buf, OBJECT_TAG, newId, storage.objects);
        putMap(buf, OBJECT_CLASS_TAG, newId, storage.objectClasses);
    }
    
    /**
     * Writes per-property values as property id, object count, then for each object a value count
     * and the values. Sections are read in file order, so this must come after dumpStructure. On load,
     * the string and annotation sections call storage.isDateTProp and storage.getType, and the
     * structural sections are already in by then.
     */
    private void dumpValues(final WriteBuffer buf, final IntIntMap newId) throws IOException {
        // Object values: for each property its dump id and object count, then for each object its
        // dump id, value count and target ids, all translated because they are entity ids.
        buf.putRAWASCII(OVALUE_TAG);
        IntObjectMap<BMapIntIntLazy> ovals = storage.ovalues;
        buf.putInt(ovals.size());
        final IntProcessor putAll = new IntProcessor() {
            @Override
            public boolean process(int i) {
                buf.putInt(newId.get(i));
                return true;
            }
        };
        ovals.forEachEntry(new IntObjectProcessor<BMapIntIntLazy>() {
            @Override
            public boolean process(int id, BMapIntIntLazy values) {
                buf.putInt(newId.get(id));
                // The object count comes from keys(), and exactly one record is written per key,
                // so the reader's loop bounds match.
                int[] objs = values.keys();
                buf.putInt(objs.length);
                for (int objId : objs) {
                    buf.putInt(newId.get(objId));
                    IntList vals = values.getDirect(objId);
                    buf.putInt(vals.size());
                    vals.forEach(putAll);
                }
                return true;
            }
        });
        
        // Strings are written as stored; on load, values of properties that storage reports as
        // date properties are parsed from these strings into long times.
        buf.putRAWASCII(TSTRINGS_TAG);
        IntObjectMap<BMapIntStringLazy> tstrings = storage.tstrings;
        buf.putInt(tstrings.size());
        tstrings.forEachEntry(new IntObjectProcessor<BMapIntStringLazy>() {
            @Override
            public boolean process(int id, BMapIntStringLazy values) {
                buf.putInt(newId.get(id));
                int[] objs = values.keys();
                buf.putInt(objs.length);
                for (int objId : objs) {
                    buf.putInt(newId.get(objId));
                    List<String> vals = values.getDirect(objId);
                    buf.putInt(vals.size());
                    for (String val : vals) {
                        buf.putString(val);
                    }
                }
                return true;
            }
        });
        
        buf.putRAWASCII(TINTEGER_TAG);
        IntObjectMap<BMapIntIntLazy> tintegers = storage.tintegers;
        buf.putInt(tintegers.size());
        // Integer values are written untranslated, unlike object values, because they are data
        // rather than ids.
        final IntProcessor saveAsInt = new IntProcessor() {
            @Override
            public boolean process(int i) {
                buf.putInt(i);
                return true;
            }
        };
        tintegers.forEachEntry(new IntObjectProcessor<BMapIntIntLazy>() {
            @Override
            public boolean process(int id, BMapIntIntLazy values) {
                buf.putInt(newId.get(id));
                int[] objs = values.keys();
                buf.putInt(objs.length);
                for (int objId : objs) {
                    buf.putInt(newId.get(objId));
                    IntList vals = values.getDirect(objId);
                    buf.putInt(vals.size());
                    vals.forEach(saveAsInt);
                }
                return true;
            }
        });
        
        buf.putRAWASCII(TLONG_TAG);
        IntObjectMap<BMapIntLongLazy> tlongs = storage.tlongs;
        buf.putInt(tlongs.size());
        final LongProcessor saveAsLong = new LongProcessor() {
            @Override
            public boolean process(long i) {
                buf.putLong(i);
                return true;
            }
        };
        tlongs.forEachEntry(new IntObjectProcessor<BMapIntLongLazy>() {
            @Override
            public boolean process(int id, BMapIntLongLazy values) {
                buf.putInt(newId.get(id));
                int[] objs = values.keys();
                buf.putInt(objs.length);
                for (int objId : objs) {
                    buf.putInt(newId.get(objId));
                    LongList vals = values.getDirect(objId);
                    buf.putInt(vals.size());
                    vals.forEach(saveAsLong);
                }
                return true;
            }
        });
        
        buf.putRAWASCII(TBOOLEAN_TAG);
        IntObjectMap<BMapIntBooleanLazy> tbooleans = storage.tbooleans;
        buf.putInt(tbooleans.size());
        final BooleanProcessor saveAsBoolean = new BooleanProcessor() {
            @Override
            public boolean process(boolean i) {
                buf.putByte(i ? TRUE : FALSE);
                return true;
            }
        };
        tbooleans.forEachEntry(new IntObjectProcessor<BMapIntBooleanLazy>() {
            @Override
            public boolean process(int id, BMapIntBooleanLazy values) {
                buf.putInt(newId.get(id));
                int[] objs = values.keys();
                buf.putInt(objs.length);
                for (int objId : objs) {
                    buf.putInt(newId.get(objId));
                    BooleanList vals = values.getDirect(objId);
                    buf.putInt(vals.size());
                    vals.forEach(saveAsBoolean);
                }
                return true;
            }
        });

        // Annotations per entity: its dump id, the number of names, then name and value string
        // pairs.
        buf.putRAWASCII(ANNOTATION_TAG);
        IntObjectMap<Map<String, String>> annos = storage.annotations;
        buf.putInt(annos.size());
        annos.forEachEntry(new IntObjectProcessor<Map<String, String>>() {
            @Override
            public boolean process(int key, Map<String, String> map) {
                buf.putInt(newId.get(key));
                Set<String> names = map.keySet();
                // The keySet size equals the number of entries iterated below, so the count
                // matches the pairs written.
                buf.putInt(names.size());
                for (Map.Entry<String, String> entry : map.entrySet()) {
                    buf.putString(entry.getKey());
                    buf.putString(entry.getValue());
                }
                return true;
            }
        });
    }
    
    /**
     * Writes the full dump to the file. The channel and the stream are closed in separate finally
     * blocks, channel first, so both are closed even when writing throws; the elapsed time is
     * logged in milliseconds.
     */
    public void dumpBinary(File file) throws IOException {
        long startTime = System.nanoTime();
        IdSupport ids = storage.ids;
        final IntIntMap newId = CCreator.newIntIntMap(1000);
        FileOutputStream out = new FileOutputStream(file);
        try {
            FileChannel ch = out.getChannel();
            try {
                final WriteBuffer buf = new WriteBuffer(ch);
                buf.putRAWASCII(NAME_TAG);
                buf.putInt(ids.size());
                // ids are renumbered sequentially in the dump
                ids.forEachIdName(new IntObjectProcessor<String>() {
                    int idCounter = 0;
                    @Override
                    public boolean process(int i, String s) {
                        // Storage id i gets the next position; ids 5, 9 and 12 visited in that
                        // order become 0, 1 and 2, and the order of names in the file is the only
                        // record of this numbering.
                        newId.put(i, idCounter);
                        buf.putString(s);
                        idCounter++;
                        return true;
                    }
                });
                // Structure must be written before values because load queries structural data
                // while reading the value sections.
                dumpStructure(buf, newId);
                dumpValues(buf, newId);
                buf.putRAWASCII(END_TAG);
                buf.flush();
            } finally {
                ch.close();
            }
        } finally {
            out.close();
        }
        long endTime = System.nanoTime();
        // nanoTime differences are divided by 1000 twice, truncating to whole milliseconds.
        logger.info("Saving " + file + ": " + (endTime - startTime) / 1000 / 1000 + " ms");
    }
    
    /**
     * Opens the file and hands its buffer to load; the channel and stream are closed in nested
     * finally blocks even when load throws.
     */
    public void loadBinary(File file) throws IOException, InterruptedException {
        long startTime = System.nanoTime();
        FileInputStream in = new FileInputStream(file);
        try {
            FileChannel ch = in.getChannel();
            try {
                ReadBuffer buf = new ReadBuffer(ch);
                load(file, buf);
            } finally {
                ch.close();
            }
        } finally {
            in.close();
        }
        long endTime = System.nanoTime();
        logger.info("Loading " + file + ": " + (endTime - startTime) / 1000 / 1000 + " ms");
    }

    /**
     * Reads tagged sections until the END tag and merges each one into storage. The lookup tables
     * route structural tags to their maps; mapOnesType gives the entity kind recorded for keys of
     * a section, and tags absent from it record no kind. One StringCompressor serves every string
     * section, and its statistics are logged once all sections are read.
     */
    private void load(File file, ReadBuffer buf) throws IOException {
        HashMap<String, BMapOneIntInt> mapOnes = new HashMap<>();
        HashMap<String, Entity> mapOnesType = new HashMap<>();
        HashMap<String, BMapIntInt> maps = new HashMap<>();
        mapOnes.put(TYPE_TAG, storage.types);
        mapOnesType.put(TYPE_TAG, Entity.TYPE);
        mapOnes.put(CLASS_TAG, storage.classes);
        mapOnesType.put(CLASS_TAG, Entity.ONTCLASS);
        mapOnes.put(OBJECT_TAG, storage.objects);
        mapOnes.put(OPROPERTY_TAG, storage.oProperties);
        mapOnesType.put(OPROPERTY_TAG, Entity.OPROPERTY);
        mapOnes.put(TPROPERTY_TAG, storage.tProperties);
        mapOnesType.put(TPROPERTY_TAG, Entity.TPROPERTY);
        maps.put(SUBCLASS_TAG, storage.subclasses);
        mapOnes.put(ODOMAIN_TAG, storage.opropDomain);
        mapOnes.put(ORANGE_TAG, storage.opropRange);
        mapOnes.put(TDOMAIN_TAG, storage.tpropDomain);
        mapOnes.put(TRANGE_TAG, storage.tpropRange);
        maps.put(OBJECT_CLASS_TAG, storage.objectClasses);
        StringCompressor strcomp = new StringCompressor();
        while (true) {
            // Any tag not handled below or found in the lookup tables ends the load with an
            // exception.
            final String tag = buf.getRAWASCII(4);
            if (tag.equals(END_TAG))
                break;
            else if (tag.equals(NAME_TAG)) {
                int len = buf.getInt();
                IdSupport ids = storage.ids;
                for (int i = 0; i < len; i++) {
                    String name = buf.getString();
                    // Names under the schema-type prefix checked here are rejected, so a dump
                    // containing any of them cannot be loaded.
                    if (name.startsWith("http://www.w3.org/2001/XMLSchema"))
                        throw new IllegalStateException("Unsupported dump format (schema types are not allowed: " + name + ")");
                    // Name i gets id i, so the dump positions used in later sections resolve
                    // directly without a translation table.
                    ids.addName(i, name);
                }
                storage.refreshCounter();
                logger.info("Number of ids: " + len);
            }
            else if (tag.equals(ONTO_TAG)) {
                int len = buf.getInt();
                IntSet onts = storage.ontologies;
                IntByteMap idType = storage.idType;
                for (int i = 0; i < len; i++) {
                    Integer ontId = buf.getInt();
                    onts.add(ontId);
                    // Ontologies get their kind here because the ontology section has no entry in
                    // the lookup tables.
                    idType.put(ontId, (byte)Entity.ONTOLOGY.ordinal());
                    String uri = storage.name(ontId);
                    // The one ontology whose name equals this fixed URI gets a required annotation
                    // mapping that name to itself; this replaces any annotation map already stored
                    // for it, and a later annotation section adds to this same map.
                    if ("http://xml.telnerio.org/".equals(uri)) {
                        logger.info("Marking " + uri + " as required");
                        Map<String, String> map = new HashMap<>();
                        map.put("http://telnerio.org/#required", "http://telnerio.org/#required");
                        storage.annotations.put(ontId, map);
                    }
                }
            }
            else if (tag.equals(OVALUE_TAG)) {
                int len = buf.getInt();
                IntObjectMap<BMapIntIntLazy> ovals = storage.ovalues;
                for (int i = 0; i < len; i++) {
                    Integer propId = buf.getInt();
                    // Values for a property already present are merged into; a new map is created
                    // only the first time a property appears.
                    BMapIntIntLazy values = ovals.get(propId);
                    int len2 = buf.getInt();
                    if (values == null) {
                        values = new BMapIntIntLazy();
                        ovals.put(propId, values);
                    }
                    for (int j = 0; j < len2; j++) {
                        Integer objId = buf.getInt();
                        int len3 = buf.getInt();
                        for (int k = 0; k < len3; k++) {
                            values.add(objId, buf.getInt());
                        }
                    }
                }
            }
            else if (tag.equals(TSTRINGS_TAG)) {
                int len = buf.getInt();
                IntObjectMap<BMapIntStringLazy> tvals = storage.tstrings;
                IntObjectMap<BMapIntLongLazy> tlongs = storage.tlongs;
                for (int i = 0; i < len; i++) {
                    int propId = buf.getInt();
                    // This depends on the structural sections being loaded already; values of date
                    // properties go to tlongs as parsed times and are not kept in tstrings.
                    if (storage.isDateTProp(propId)) {
                        BMapIntLongLazy values = tlongs.get(propId);
                        int len2 = buf.getInt();
                        if (values == null) {
                            values = new BMapIntLongLazy();
                            tlongs.put(propId, values);
                        }
                        for (int j = 0; j < len2; j++) {
                            Integer objId = buf.getInt();
                            int len3 = buf.getInt();
                            for (int k = 0; k < len3; k++) {
                                // Each string is parsed with DateHelper and stored as the getTime
                                // value of the result.
                                values.add(objId, DateHelper.parse(buf.getString()).getTime());
                            }
                        }
                    } else {
                        BMapIntStringLazy values = tvals.get(propId);
                        int len2 = buf.getInt();
                        if (values == null) {
                            values = new BMapIntStringLazy();
                            tvals.put(propId, values);
                        }
                        for (int j = 0; j < len2; j++) {
                            Integer objId = buf.getInt();
                            int len3 = buf.getInt();
                            for (int k = 0; k < len3; k++) {
                                // Non-date strings pass through the shared compressor before they
                                // are stored.
                                values.add(objId, strcomp.string(buf.getString()));
                            }
                        }
                    }
                }
            }
            else if (tag.equals(TINTEGER_TAG)) {
                int len = buf.getInt();
                IntObjectMap<BMapIntIntLazy> tvals = storage.tintegers;
                for (int i = 0; i < len; i++) {
                    int propId = buf.getInt();
                    BMapIntIntLazy values = tvals.get(propId);
                    int len2 = buf.getInt();
                    if (values == null) {
                        values = new BMapIntIntLazy();
                        tvals.put(propId, values);
                    }
                    for (int j = 0; j < len2; j++) {
                        Integer objId = buf.getInt();
                        int len3 = buf.getInt();
                        for (int k = 0; k < len3; k++) {
                            values.add(objId, buf.getInt());
                        }
                    }
                }
            }
            else if (tag.equals(TLONG_TAG)) {
                int len = buf.getInt();
                IntObjectMap<BMapIntLongLazy> tvals = storage.tlongs;
                for (int i = 0; i < len; i++) {
                    int propId = buf.getInt();
                    BMapIntLongLazy values = tvals.get(propId);
                    int len2 = buf.getInt();
                    if (values == null) {
                        values = new BMapIntLongLazy();
                        tvals.put(propId, values);
                    }
                    for (int j = 0; j < len2; j++) {
                        Integer objId = buf.getInt();
                        int len3 = buf.getInt();
                        for (int k = 0; k < len3; k++) {
                            values.add(objId, buf.getLong());
                        }
                    }
                }
            }
            else if (tag.equals(TBOOLEAN_TAG)) {
                int len = buf.getInt();
                IntObjectMap<BMapIntBooleanLazy> tvals = storage.tbooleans;
                for (int i = 0; i < len; i++) {
                    int propId = buf.getInt();
                    BMapIntBooleanLazy values = tvals.get(propId);
                    int len2 = buf.getInt();
                    if (values == null) {
                        values = new BMapIntBooleanLazy();
                        tvals.put(propId, values);
                    }
                    for (int j = 0; j < len2; j++) {
                        Integer objId = buf.getInt();
                        int len3 = buf.getInt();
                        for (int k = 0; k < len3; k++) {
                            // Any byte other than 1 reads as false.
                            values.add(objId, buf.getByte() == 1);
                        }
                    }
                }
            }
            else if (tag.equals(ANNOTATION_TAG)) {
                int len = buf.getInt();
                IntObjectMap<Map<String, String>> annos = storage.annotations;
                for (int i = 0; i < len; i++) {
                    Integer entId = buf.getInt();
                    // The kind comes from idType, filled by the sections read earlier; only object
                    // and text properties can set a max cardinality below.
                    Entity entity = storage.getType(entId);
                    boolean prop = (entity == Entity.TPROPERTY || entity == Entity.OPROPERTY);
                    Map<String, String> values = annos.get(entId);
                    if (values == null) {
                        values = new HashMap<>();
                        annos.put(entId, values);
                    }
                    int len2 = buf.getInt();
                    for (int j = 0; j < len2; j++) {
                        // Names are mapped through AnnoNameVerifier.getNewName first, so the
                        // stored name can differ from the one in the file, and the max-cardinality
                        // check below sees the mapped name.
                        String name = strcomp.string(AnnoNameVerifier.getNewName(buf.getString()));
                        String value = strcomp.string(buf.getString());
                        values.put(name, value);
                        // On a property, this annotation's value is parsed as an int into
                        // propMaxCard; a non-numeric value throws NumberFormatException and stops
                        // the load.
                        if (prop && name.equals("http://telnerio.org/#maxcard")) {
                            storage.propMaxCard.put(entId, Integer.parseInt(value));
                        }
                    }
                }
            }
            else {
                // The tag is looked up in both tables, and the one-to-one table is checked first.
                BMapOneIntInt mapOne = mapOnes.get(tag);
                BMapIntInt mapMany = maps.get(tag);
                if (mapOne != null) {
                    getMap(buf, mapOne, storage.idType, mapOnesType.get(tag));
                } else if (mapMany != null) {
                    getMap(buf, mapMany);
                } else {
                    throw new RuntimeException("Unsupported/unknown tag (" + tag + ')');
                }
            }
        }
        strcomp.logStats();
    }

}
