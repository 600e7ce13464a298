/*
 * Holds the XML Schema namespace URI and the URIs of its built-in datatypes, each formed from that
 * namespace.
 */
package org.fenvara.model;

/**
 * Constants for schema ontology URIs
 *
 */
public class Schema {

    /**
     * Every type URI below is this namespace plus a fragment; for example, STRING_URI is
     * ONTOLOGY_URI + "#string".
     */
    public final static String ONTOLOGY_URI = "http://www.w3.org/2001/XMLSchema";

    public final static String STRING_URI = ONTOLOGY_URI + "#string";

    public final static String INTEGER_URI = ONTOLOGY_URI + "#integer";

    public final static String INT_URI = ONTOLOGY_URI + "#int";

    public final static String LONG_URI = ONTOLOGY_URI + "#long";

    public final static String BOOLEAN_URI = ONTOLOGY_URI + "#boolean";

    public final static String FLOAT_URI = ONTOLOGY_URI + "#float";

    public final static String DATE_URI = ONTOLOGY_URI + "#date";

    public final static String DATE_TIME_URI = ONTOLOGY_URI + "#dateTime";

}
