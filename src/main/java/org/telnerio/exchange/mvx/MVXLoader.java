/*
 * Reads a telnerio XML ontology backup in three passes, each over its own stream, and writes the
 * result into a BoxWorker. Pass one creates ontologies, types and classes with their annotations,
 * passes require elements to the processor and gathers root-level annotations into a map. Pass two
 * looks up classes by the names pass one made, then links superclasses and creates objects and
 * text and object properties with domain, range and cardinality. Pass three looks up objects and
 * properties from pass two and adds their values, so the passes must run in order. Every pass
 * skips the same built-in ontologies and reports one progress step per ontology element.
 */
package org.telnerio.exchange.mvx;

import com.teacode.util.Base64;
import com.teacode.util.StringCompressor;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.telnerio.box.helper.NameHelper;
import org.telnerio.box.helper.ProgressListener;
import org.telnerio.exchange.mvx.xml.XMLPullParser;

public class MVXLoader {
    private static final Logger logger = Logger.getLogger(MVXLoader.class.getName());
    /**
     * Maps XML Schema datatypes, and telnerio float, to telnerio types for tproperty ranges. Both
     * date and dateTime become #date, and float becomes #double.
     */
    private static final Map<String, String> schema = new HashMap<String, String>();

    static {
        Map<String, String> s = schema;
        s.put("http://www.w3.org/2001/XMLSchema#boolean", "http://telnerio.org/#boolean");
        s.put("http://www.w3.org/2001/XMLSchema#date", "http://telnerio.org/#date");
        s.put("http://www.w3.org/2001/XMLSchema#dateTime", "http://telnerio.org/#date");
        s.put("http://www.w3.org/2001/XMLSchema#float", "http://telnerio.org/#double");
        s.put("http://telnerio.org/#float", "http://telnerio.org/#double");
        s.put("http://www.w3.org/2001/XMLSchema#int", "http://telnerio.org/#int");
        s.put("http://www.w3.org/2001/XMLSchema#integer", "http://telnerio.org/#int");
        s.put("http://www.w3.org/2001/XMLSchema#long", "http://telnerio.org/#long");
        s.put("http://www.w3.org/2001/XMLSchema#string", "http://telnerio.org/#string");
    }

    /**
     * Unchecked wrapper, so the public entry points declare no checked exceptions. The
     * two-argument form appends the parser position to the message.
     */
    public static class ParseException extends RuntimeException {
        public ParseException(Throwable tr, XMLPullParser xpp) {
            super(tr.toString() + "\n(" + xpp.getPosition() + ')', tr);
        }

        public ParseException(Throwable tr) {
            super(tr);
        }
    }

    /**
     * Only logs; the caller still has to skip the element with endTag.
     */
    private static void unknownTag(String name) {
        logger.warning("unknown tag: " + name);
    }

    /**
     * Expects a root ontobase element opened with the telnerio argument. Each child is dispatched
     * by name until startAnyTag returns null at the root's end, so require and annotations are
     * handled in document order between ontologies.
     */
    public static void loadBackupStep1(InputStream in, BoxWorker worker, Map<String, String> project, ProgressListener listener, OntologyProcessor ontologyProcessor) {
        logger.info("step1");
        XMLPullParser xpp;
        try {
            // If the parser cannot even be built, there is no position to report, so the
            // one-argument ParseException is used.
            xpp = new XMLPullParser(in);
        } catch (Exception e) {
            throw new ParseException(e);
        }
        try {
            xpp.startTag("ontobase", "telnerio");
            String tag;
            while ((tag = xpp.startAnyTag("ontobase", "telnerio")) != null) {
                if (tag.equals("ontology")) {
                    startOntologyStep1(xpp, worker, listener, ontologyProcessor);
                } else if (tag.equals("require")) {
                    loadRequire(xpp, worker, ontologyProcessor);
                } else if (tag.equals("annotations")) {
                    // Root-level annotations go into the caller's map, not the store; entries
                    // without a value are logged and left out.
                    loadAnnoAll(xpp, project, tag);
                } else {
                    unknownTag(tag);
                    // Unknown children are skipped whole, so content inside them is never read.
                    xpp.endTag(tag);
                }
            }
        } catch (Exception e) {
            throw new ParseException(e, xpp);
        }
    }

    /**
     * Collects the uri of every root-level ontology and require element into ret and writes
     * nothing to any store. Each child, ontology included, is skipped to its end tag, so nested
     * content is not read.
     */
    public static void ontologies(InputStream in, Ontologies ret) {
        logger.info("extracting ontology info");
        XMLPullParser xpp;
        try {
            xpp = new XMLPullParser(in);
        } catch (Exception e) {
            throw new ParseException(e);
        }
        try {
            xpp.startTag("ontobase", "telnerio");
            String tag;
            while ((tag = xpp.startAnyTag("ontobase", "telnerio")) != null) {
                if (tag.equals("ontology")) {
                    ret.ontologies().add(xpp.getAttribute("uri"));
                } else if (tag.equals("require")) {
                    ret.requires().add(xpp.getAttribute("uri"));
                }
                xpp.endTag(tag);
            }
        } catch (Exception e) {
            throw new ParseException(e, xpp);
        }
    }

    /**
     * A base64 attribute takes precedence and is decoded as UTF-8; otherwise the plain value
     * attribute is used, and the result is null if neither is present.
     */
    private static String getValue(XMLPullParser xpp) throws IOException {
        String b64 = xpp.getAttribute("base64", null);
        if (b64!=null)
            return new String(Base64.decode(b64), "UTF-8");
        return xpp.getAttribute("value", null);
    }

    /**
     * The processor decides what loading a requirement means; the default in ImportStep3 writes a
     * require to the worker.
     */
    private static void loadRequire(XMLPullParser xpp, BoxWorker worker, OntologyProcessor ontologyProcessor) throws Exception {
        ontologyProcessor.loadRequired(worker, xpp.getAttribute("uri"));
        xpp.endTag("require");
    }

    /**
     * Reads only attributes; the caller must consume the element's end tag.
     */
    private static void loadAnno(XMLPullParser xpp, Map<String, String> anno) throws Exception {
        String name = xpp.getAttribute("name");
        String v = getValue(xpp);
        if (v==null)
            logger.warning("skipped null value of annotation "+name);
        else
            anno.put(name, v);
    }

    /**
     * Same null check as the map version, but a maxcard of -1 is also dropped. The entity then
     * ends up with no maxcard annotation at all rather than a -1.
     */
    private static void loadAnno(XMLPullParser xpp, BoxWriter writer, int anno) throws Exception {
        String name = xpp.getAttribute("name");
        String v = getValue(xpp);
        if (v==null)
            logger.warning("skipped null value of annotation "+name);
        else if (name.equals("http://telnerio.org/#maxcard") && v.equals("-1"))
            logger.warning("skipped -1 max cardinality ");
        else
            writer.annotate(anno, xpp.getAttribute("name"), v);
    }

    /**
     * Walks the children until startAnyTag returns null for endTag. Callers issue no endTag
     * afterwards, so the enclosing element is closed here. Non-annotation children are skipped.
     */
    private static void loadAnnoAll(XMLPullParser xpp, Map<String, String> entity, final String endTag) throws Exception {
        String t;
        while ((t=xpp.startAnyTag(endTag)) != null) {
            if (t.equals("annotation")) {
                loadAnno(xpp, entity);
            }
            xpp.endTag(t);
        }
    }

    /**
     * Shared by the type, ontclass, tproperty and oproperty branches to read each element's
     * remaining children.
     */
    private static void loadAnnoAll(XMLPullParser xpp, BoxWriter writer, int entity, String endTag) throws Exception {
        String t;
        while ((t=xpp.startAnyTag(endTag)) != null) {
            if (t.equals("annotation")) {
                loadAnno(xpp, writer, entity);
            }
            xpp.endTag(t);
        }
    }

    /**
     * These three URIs are skipped in every pass. The element is consumed before returning true,
     * so the caller must return at once and not read further.
     */
    private static boolean skipOntology(XMLPullParser xpp, String uri) throws Exception {
        if (uri.equals("http://www.w3.org/2001/XMLSchema") ||
                uri.equals("http://telnerio.org/") ||
                uri.equals("http://xml.telnerio.org/")) {
            logger.warning("Skipped "+uri+" ontology");
            xpp.endTag("ontology");
            return true;
        }
        return false;
    }

    /**
     * Progress is reported before the skip check, so skipped ontologies still count as a step.
     */
    private static void startOntologyStep1(XMLPullParser xpp, BoxWorker worker, ProgressListener listener, OntologyProcessor ontologyProcessor) throws Exception {
        BoxWriter writer = worker.write();
        String uri = xpp.getAttribute("uri");
        String action = "1/3. Загружаем "+uri;
        listener.nextStep(action);
        if (skipOntology(xpp, uri))
            return;
        // The processor sees the URI before any ontology entity is created or looked up for it.
        ontologyProcessor.preloadOntology(worker, uri);
        int ont;
        // An ontology already known to the worker and reported as a system ontology by NameHelper
        // keeps its id; anything else gets newOntology.
        if (worker.entity(uri) == Entity.ONTOLOGY && NameHelper.isSystemOntology(uri))
            ont = worker.id(uri);
        else
            ont = writer.newOntology(uri);
        String tag;
        while ((tag=xpp.startAnyTag("ontology")) != null) {
            if (tag.equals("annotation")) {
                // loadAnno reads only attributes, so the annotation element is closed here
                // explicitly.
                loadAnno(xpp, writer, ont);
                xpp.endTag(tag);
            } else if (tag.equals("type")) {
                int type = writer.newType(uri + "#" + xpp.getAttribute("name"));
                loadAnnoAll(xpp, writer, type, tag);
            } else if (tag.equals("ontclass")) {
                String fullName = uri + '#' + xpp.getAttribute("name");
                int cl;
                // Existing map classes, those named with the tcl- or ocl- prefix or Map itself,
                // are reused so that their annotations merge into them. Any other name is created
                // anew.
                if (worker.entity(fullName) == Entity.ONTCLASS && (
                        fullName.startsWith("http://telnerio.org/map#tcl-") ||
                                fullName.startsWith("http://telnerio.org/map#ocl-") ||
                                fullName.equals("http://telnerio.org/map#Map"))) {
                    cl = worker.id(fullName);
                } else
                    cl = writer.newClass(fullName);
                loadAnnoAll(xpp, writer, cl, tag);
            } else
                xpp.endTag(tag);
        }
    }

    //*****************
    // Step 2
    //*****************

    public static void loadBackupStep2(InputStream in, BoxWorker worker, ProgressListener listener) {
        // Second pass: same root walk as step 1, but only ontology elements are read and
        // everything else is skipped.
        logger.info("step2");
        XMLPullParser xpp;
        try {
            xpp = new XMLPullParser(in);
        } catch (Exception e) {
            throw new ParseException(e);
        }
        try {
            xpp.startTag("ontobase", "telnerio");
            String tag;
            while ((tag = xpp.startAnyTag("ontobase", "telnerio")) != null) {
                if (tag.equals("ontology")) {
                    startOntologyStep2(xpp, worker, listener);
                } else {
                    xpp.endTag(tag);
                }
            }
        } catch (Exception e) {
            throw new ParseException(e, xpp);
        }
    }

    /**
     * Assumes step 1 already created each class under uri#name. The worker.id lookups below depend
     * on it.
     */
    private static void startOntologyStep2(XMLPullParser xpp, BoxWorker worker, ProgressListener listener) throws Exception {
        BoxWriter writer = worker.write();
        String uri = xpp.getAttribute("uri");
        String action = "2/3. Загружаем "+uri;
        listener.nextStep(action);
        if (skipOntology(xpp, uri))
            return;
        String tag;
        while ((tag=xpp.startAnyTag("ontology")) != null) {
            if (tag.equals("ontclass")) {
                int cl = worker.id(uri + '#' + xpp.getAttribute("name"));
                String t;
                while ((t=xpp.startAnyTag("ontclass")) != null) {
                    if (t.equals("superClass")) {
                        // Superclass names are resolved as written, not joined to the ontology
                        // URI, so they may point into other ontologies.
                        int superClass = worker.resolve(xpp.getAttribute("name"), Entity.ONTCLASS);
                        writer.addSubclass(superClass, cl);
                    }
                    xpp.endTag(t);
                }
            } else if (tag.equals("ontobject")) {
                String fn = uri + '#' + xpp.getAttribute("name");
                // Objects are created here so that step 3 can find them by id; their annotations
                // are only logged and never stored.
                int obj = writer.newObject(fn);
                String t;
                while ((t=xpp.startAnyTag("ontobject")) != null) {
                    if (t.equals("objectClass")) {
                        int cl = worker.resolve(xpp.getAttribute("name"), Entity.ONTCLASS);
                        writer.addObjectClass(obj, cl);
                    }
                    else if (t.equals("annotation"))
                        logger.warning("Skipped "+xpp.getAttribute("name")+" annotation for the "+fn+" object.");
                    xpp.endTag(t);
                }
            } else if (tag.equals("tproperty")) {
                String fullName = uri + '#' + xpp.getAttribute("name");
                int tprop;
                // Existing map tproperties with the tprop- prefix are reused as they are: their
                // domain, range and cardinality attributes are ignored, but nested annotations
                // still load below.
                if (worker.entity(fullName) == Entity.TPROPERTY && fullName.startsWith("http://telnerio.org/map#tprop-")) {
                    tprop = worker.id(fullName);
                } else {
                    Integer domainClass = null;
                    Integer rangeType = null;
                    Integer minCard = null;
                    Integer maxCard = null;
                    String domain = xpp.getAttribute("domainClass", null);
                    String range = xpp.getAttribute("rangeType", null);
                    String min = xpp.getAttribute("minCard", null);
                    String max = xpp.getAttribute("maxCard", null);
                    if (domain != null)
                        domainClass = worker.resolve(domain, Entity.ONTCLASS);
                    if (range != null) {
                        // Known XML Schema ranges are replaced, e.g. XMLSchema#float becomes
                        // telnerio #double. Any other XMLSchema type is rejected, and ranges
                        // outside XMLSchema resolve as given.
                        String r = schema.get(range);
                        // Known schema ranges are swapped with a warning, e.g. XMLSchema#dateTime
                        // resolves as the telnerio #date type.
                        if (r!=null) {
                            logger.warning("Range changed: " + range + " -> " + r);
                            rangeType = worker.resolve(r, Entity.TYPE);
                        } else if (range.startsWith("http://www.w3.org/2001/XMLSchema"))
                            throw new IllegalArgumentException("Unsupported type: "+range);
                        else
                            rangeType = worker.resolve(range, Entity.TYPE);
                    }
                    // A non-numeric minCard or maxCard throws NumberFormatException, which the
                    // pass wraps in ParseException.
                    if (min != null)
                        minCard = Integer.parseInt(min);
                    if (max != null)
                        maxCard = Integer.parseInt(max);
                    // The property is created only after every attribute has resolved and parsed,
                    // so a failure there leaves no half-built property behind.
                    tprop = writer.newTProperty(fullName);
                    if (domainClass != null) {
                        writer.setDomain(tprop, domainClass);
                    }
                    if (rangeType != null) {
                        writer.setRange(tprop, rangeType);
                    }
                    // Cardinalities are stored as annotations. A maxCard attribute of -1 is
                    // written as given here; only the annotation path in loadAnno drops it.
                    if (minCard != null)
                        writer.annotate(tprop, "http://telnerio.org/#mincard", minCard.toString());
                    if (maxCard != null)
                        writer.annotate(tprop, "http://telnerio.org/#maxcard", maxCard.toString());
                }
                loadAnnoAll(xpp, writer, tprop, tag);
            } else if (tag.equals("oproperty")) {
                String fullName = uri + '#' + xpp.getAttribute("name");
                int oprop;
                // Mirrors the tproperty branch: existing map oproperties with the oprop- prefix
                // are reused and keep their current settings.
                if (worker.entity(fullName) == Entity.OPROPERTY && fullName.startsWith("http://telnerio.org/map#oprop-")) {
                    oprop = worker.id(fullName);
                } else {
                    Integer domainClass = null;
                    Integer rangeClass = null;
                    Integer minCard = null;
                    Integer maxCard = null;
                    String domain = xpp.getAttribute("domainClass", null);
                    String range = xpp.getAttribute("rangeClass", null);
                    String min = xpp.getAttribute("minCard", null);
                    String max = xpp.getAttribute("maxCard", null);
                    if (domain != null)
                        domainClass = worker.resolve(domain, Entity.ONTCLASS);
                    if (range != null) {
                        // Object ranges are resolved straight as classes, with no schema mapping.
                        rangeClass = worker.resolve(range, Entity.ONTCLASS);
                    }
                    if (min != null)
                        minCard = Integer.parseInt(min);
                    if (max != null)
                        maxCard = Integer.parseInt(max);
                    oprop = writer.newOProperty(fullName);
                    if (domainClass != null) {
                        writer.setDomain(oprop, domainClass);
                    }
                    if (rangeClass != null) {
                        writer.setRange(oprop, rangeClass);
                    }
                    if (minCard != null)
                        writer.annotate(oprop, "http://telnerio.org/#mincard", minCard.toString());
                    if (maxCard != null)
                        writer.annotate(oprop, "http://telnerio.org/#maxcard", maxCard.toString());
                }
                loadAnnoAll(xpp, writer, oprop, tag);
            } else
                xpp.endTag(tag);
        }
    }

    /**
     * One StringCompressor is shared by every ontology in the pass. Its stats are logged only if
     * the whole parse succeeds, since an exception skips the last line.
     */
    public static void loadBackupStep3(InputStream in, BoxWorker worker, ProgressListener listener) {
        logger.info("step3");
        StringCompressor strcomp = new StringCompressor();
        XMLPullParser xpp;
        try {
            xpp = new XMLPullParser(in);
        } catch (Exception e) {
            throw new ParseException(e);
        }
        try {
            xpp.startTag("ontobase", "telnerio");
            String tag;
            while ((tag = xpp.startAnyTag("ontobase", "telnerio")) != null) {
                if (tag.equals("ontology"))
                    startOntologyStep3(xpp, worker, strcomp, listener);
                else
                    xpp.endTag(tag);
            }
        } catch (Exception e) {
            throw new ParseException(e, xpp);
        }
        strcomp.logStats();
    }

    private static void startOntologyStep3(XMLPullParser xpp, BoxWorker worker, StringCompressor strcomp, ProgressListener listener) throws Exception {
        BoxWriter writer = worker.write();
        String uri = xpp.getAttribute("uri");
        String action = "3/3. Загружаем "+uri;
        listener.nextStep(action);
        if (skipOntology(xpp, uri))
            return;
        String tag;
        while ((tag=xpp.startAnyTag("ontology")) != null) {
            if (tag.equals("ontobject")) {
                // The object must already exist from step 2 under uri#name.
                int obj = worker.id(uri + '#' + xpp.getAttribute("name"));
                String t;
                while ((t=xpp.startAnyTag("ontobject")) != null) {
                    if (t.equals("ovalue")) {
                        String opropFN = xpp.getAttribute("oproperty");
                        // The property is resolved before the value is checked, so an unknown
                        // property fails even when the value is missing.
                        int oprop = worker.resolve(opropFN, Entity.OPROPERTY);
                        String v = xpp.getAttribute("value", null);
                        if (v!=null)
                            writer.addObject(obj, oprop, worker.resolve(v, Entity.ONTOBJECT));
                        else
                            logger.warning("skipped null ovalue ("+opropFN+')');
                    } else if (t.equals("tvalue")) {
                        String tpropFN = xpp.getAttribute("tproperty");
                        int tprop = worker.resolve(tpropFN, Entity.TPROPERTY);
                        // Text values may be base64-encoded like annotations; each one is passed
                        // through the shared compressor before being stored.
                        String v = getValue(xpp);
                        if (v!=null)
                            writer.addString(obj, tprop, strcomp.string(v));
                        else
                            logger.warning("skipped null tvalue ("+tpropFN+')');
                    }
                    // Closes every child, including unrecognised ones, so the loop stays aligned
                    // with the object's element.
                    xpp.endTag(t);
                }
            } else
                xpp.endTag(tag);
        }
    }
}
