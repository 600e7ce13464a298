/*
 * Names of standard XML Schema datatypes.
 */
package org.telnerio.box;

public class Schema {
    public static final String SCHEMA_URI = "http://www.w3.org/2001/XMLSchema";
    public static final String STRING_SCHEMA = SCHEMA_URI + "#string";
    public static final String INTEGER_SCHEMA = SCHEMA_URI + "#integer";
    public static final String INT_SCHEMA = SCHEMA_URI + "#int";
    public static final String LONG_SCHEMA = SCHEMA_URI + "#long";
    public static final String BOOLEAN_SCHEMA = SCHEMA_URI + "#boolean";
    public static final String FLOAT_SCHEMA = SCHEMA_URI + "#float";
    public static final String DATE_SCHEMA = SCHEMA_URI + "#date";
    public static final String DATE_TIME_SCHEMA = SCHEMA_URI + "#dateTime";
}
