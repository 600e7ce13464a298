/*
 * Holds the archive entry names and the XML element names shared by the saver and zip helpers; the
 * package-private tags form the vocabulary MVXSaver writes.
 */
package org.telnerio.exchange.mvx;

public class N {
	public static final String ONTO_DIR_OLD = "ontobase/";
	/**
	 * ZipLoader stops at whichever entry, this path or telnerio.xml, comes first in the archive.
	 */
	public static final String ONTO_XML_OLD = "ontobase/ontobase.xml";
	public static final String TELNERIO_XML = "telnerio.xml";
	
	final static String ONTOBASE_TAG_OLD = "ontobase";
	final static String TELNERIO_TAG = "telnerio";
	final static String ONTOLOGY_TAG = "ontology";
	final static String TYPE_TAG = "type";
	final static String CLASS_TAG = "ontclass";
	final static String TPROPERTY_TAG = "tproperty";
	final static String SUPER_CLASS_TAG = "superClass";
	final static String OPROPERTY_TAG = "oproperty";
	final static String OBJECT_TAG = "ontobject";
	final static String OBJECT_CLASS_TAG = "objectClass";
	final static String OVALUE_TAG = "ovalue";
	final static String TVALUE_TAG = "tvalue";
	final static String ANNOTATION_TAG = "annotation";
	final static String ANNOTATIONS_TAG = "annotations";
	final static String REQUIRE_TAG = "require";
	
}
