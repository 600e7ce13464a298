/*
 * Maps an XML document onto objects of a built-in ontology and back. create writes the ontology:
 * one Node class that carries every string and object property, and six subclasses for the node
 * kinds. importXML parses a file with a namespace-aware DOM parser, and importNode walks it depth
 * first, making one object per node, setting its strings, and linking its attributes and then its
 * children in order. exportXML rebuilds a DOM from the children of the document object through
 * exportNode and writes it out as UTF-8.
 */
package org.telnerio.box.helper;

import java.io.File;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.telnerio.box.BoxWorker;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.Entity;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * XML documents as objects of the built-in ontology http://xml.telnerio.org/: every node is an
 * object of a subclass of Node, with its children and attributes in order.
 */
public class XMLHelper {

    public static final String URI = "http://xml.telnerio.org/";

    /**
     * Full names of the classes and properties: the ontology URI plus a fragment.
     */
    private static final String NODE = URI + "#Node";
    private static final String DOCUMENT = URI + "#Document";
    private static final String ELEMENT = URI + "#Element";
    private static final String ATTRIBUTE = URI + "#Attribute";
    private static final String TEXT = URI + "#Text";
    private static final String COMMENT = URI + "#Comment";
    private static final String PI = URI + "#ProcessingInstruction";
    private static final String LOCAL_NAME = URI + "#localName";
    private static final String NAMESPACE = URI + "#namespace";
    private static final String PREFIX = URI + "#prefix";
    private static final String VALUE = URI + "#value";
    private static final String TARGET = URI + "#target";
    private static final String CHILDREN = URI + "#children";
    private static final String ATTRIBUTES = URI + "#attributes";

    /**
     * Builds the ontology and its schema.
     */
    public static void create(BoxWorker worker) {
        worker.write().newOntology(URI);
        String string = "http://telnerio.org/#string";
        // All properties sit on Node, so every subclass has all of them; which ones an object
        // fills depends on its node kind in importNode.
        WHelper.ontclass(worker, NODE).tprop(LOCAL_NAME, string, 1).tprop(NAMESPACE, string, 1)
                .tprop(PREFIX, string, 1).tprop(VALUE, string, 1).tprop(TARGET, string, 1)
                .oprop(CHILDREN, NODE, null).oprop(ATTRIBUTES, NODE, null);
        // Each node kind is a direct subclass of Node; exportNode picks the kind from an object's
        // first direct class.
        for (String cl : new String[] {DOCUMENT, ELEMENT, ATTRIBUTE, TEXT, COMMENT, PI}) {
            WHelper.ontclass(worker, cl).subclassof(NODE);
        }
    }

    /**
     * Reads the file into objects of the ontology and returns the document object. Requires the
     * XML ontology when the box does not hold it yet.
     */
    public static int importXML(BoxWorker worker, int ontology, File file) throws Exception {
        // The XML ontology is brought in only when its URI does not yet name an ontology in the
        // box.
        if (worker.entity(URI) != Entity.ONTOLOGY) {
            worker.write().require(URI);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets getLocalName, getNamespaceURI and getPrefix return their parts.
        factory.setNamespaceAware(true);
        return importNode(worker, ontology, factory.newDocumentBuilder().parse(file));
    }

    /**
     * Creates the object for one node and, recursively, for its attributes and children, and
     * returns its id. It returns -1 for node kinds with no class, such as a doctype, and callers
     * skip those.
     */
    private static int importNode(BoxWorker worker, int ontology, Node node) {
        String cl;
        switch (node.getNodeType()) {
            case Node.DOCUMENT_NODE: cl = DOCUMENT; break;
            case Node.ELEMENT_NODE: cl = ELEMENT; break;
            case Node.ATTRIBUTE_NODE: cl = ATTRIBUTE; break;
            // CDATA sections become plain Text objects, so the export writes them back as ordinary
            // text.
            case Node.TEXT_NODE: case Node.CDATA_SECTION_NODE: cl = TEXT; break;
            case Node.COMMENT_NODE: cl = COMMENT; break;
            case Node.PROCESSING_INSTRUCTION_NODE: cl = PI; break;
            default: return -1;
        }
        BoxWriter writer = worker.write();
        // The object is named in the given ontology, while its class comes from the XML ontology.
        int id = writer.newObject(writer.newName(ontology));
        writer.addObjectClass(id, worker.resolve(cl));
        // == is enough here, since cl always holds one of the constants assigned in the switch.
        if (cl == ELEMENT || cl == ATTRIBUTE) {
            // DOM gives a null local name for nodes built without namespace support; the whole
            // node name is kept then.
            String local = node.getLocalName() == null ? node.getNodeName() : node.getLocalName();
            writer.addString(id, worker.resolve(LOCAL_NAME), local);
            if (node.getNamespaceURI() != null) {
                writer.addString(id, worker.resolve(NAMESPACE), node.getNamespaceURI());
            }
            if (node.getPrefix() != null) {
                writer.addString(id, worker.resolve(PREFIX), node.getPrefix());
            }
        }
        if (cl == PI) {
            // For a processing instruction the node name is its target and the node value is its
            // data.
            writer.addString(id, worker.resolve(TARGET), node.getNodeName());
        }
        if (cl == ATTRIBUTE || cl == TEXT || cl == COMMENT || cl == PI) {
            // Elements and documents have a null node value in DOM, so only these four kinds store
            // one.
            writer.addString(id, worker.resolve(VALUE), node.getNodeValue());
        }
        NamedNodeMap attributes = node.getAttributes();
        // Only elements have a non-null attribute map. Its items are always attribute nodes, so
        // importNode never returns -1 for them.
        for (int t = 0; attributes != null && t < attributes.getLength(); t++) {
            writer.addObject(id, worker.resolve(ATTRIBUTES), importNode(worker, ontology, attributes.item(t)));
        }
        // Children are linked in document order, which exportNode replays.
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            int childId = importNode(worker, ontology, child);
            if (childId != -1) {
                writer.addObject(id, worker.resolve(CHILDREN), childId);
            }
        }
        return id;
    }

    /**
     * Writes the document object back as XML.
     */
    public static void exportXML(BoxWorker worker, OutputStream out, int document) throws Exception {
        DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
        Document doc = builder.newDocument();
        // Only the children of the document object are appended; the document object itself
        // becomes the new Document.
        for (int child : worker.objects(document, worker.resolve(CHILDREN))) {
            doc.appendChild(exportNode(worker, doc, child));
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
        transformer.transform(new DOMSource(doc), new StreamResult(out));
        // Flushes so the serialised bytes reach the caller's stream.
        out.flush();
    }

    private static String value(BoxWorker worker, int id, String prop) {
        return RHelper.stringValue(worker, id, prop);
    }

    private static String qualifiedName(BoxWorker worker, int id) {
        String prefix = value(worker, id, PREFIX);
        String local = value(worker, id, LOCAL_NAME);
        // For prefix x and local name a the name is x:a; with no prefix it is just a.
        return prefix == null ? local : prefix + ':' + local;
    }

    private static Node exportNode(BoxWorker worker, Document doc, int id) {
        // The kind comes from the first direct class. Anything other than Text, Comment or
        // ProcessingInstruction is built as an element.
        String cl = worker.name(worker.classesDirect(id)[0]);
        if (cl.equals(TEXT)) {
            return doc.createTextNode(value(worker, id, VALUE));
        } else if (cl.equals(COMMENT)) {
            return doc.createComment(value(worker, id, VALUE));
        } else if (cl.equals(PI)) {
            return doc.createProcessingInstruction(value(worker, id, TARGET), value(worker, id, VALUE));
        }
        // The element is rebuilt from its stored namespace and qualified name. Its attributes are
        // added first, then its children in stored order.
        Element element = doc.createElementNS(value(worker, id, NAMESPACE), qualifiedName(worker, id));
        for (int attribute : worker.objects(id, worker.resolve(ATTRIBUTES))) {
            Attr attr = doc.createAttributeNS(value(worker, attribute, NAMESPACE), qualifiedName(worker, attribute));
            attr.setValue(value(worker, attribute, VALUE));
            // setAttributeNodeNS keys the attribute by its namespace and local name.
            element.setAttributeNodeNS(attr);
        }
        for (int child : worker.objects(id, worker.resolve(CHILDREN))) {
            element.appendChild(exportNode(worker, doc, child));
        }
        return element;
    }
}
