/*
 * Store interface that hands out BoxWorker instances for read-write, read-only or autocommit work,
 * and runs BoxClient callbacks returning a typed result. It also declares shared name constants
 * for built-in types and metadata keys, each formed under TELNERIO_URI.
 */
package org.telnerio.box;

public interface Box {
    String TELNERIO_URI = "http://telnerio.org/";
    String STRING_TYPE = TELNERIO_URI + '#' + "string";
    String INT_TYPE = TELNERIO_URI + '#' + "int";
    String LONG_TYPE = TELNERIO_URI + '#' + "long";
    String BOOLEAN_TYPE = TELNERIO_URI + '#' + "boolean";
    String FLOAT_TYPE = TELNERIO_URI + '#' + "float";
    String DOUBLE_TYPE = TELNERIO_URI + '#' + "double";
    String DATE_TYPE = TELNERIO_URI + '#' + "date";
    String DMAP_STRING_TYPE = TELNERIO_URI + '#' + "dmapString";
    String DMAP_BINARY_TYPE = TELNERIO_URI + '#' + "dmapBinary";
    String VALUE_TYPE = TELNERIO_URI + '#' + "value";
    String EXPR_TYPE = TELNERIO_URI + '#' + "expr";
    String FUNC_TYPE = TELNERIO_URI + '#' + "function";
    String ONTOLOGY_TYPE = TELNERIO_URI + '#' + "ontology";
    String TYPE_TYPE = TELNERIO_URI + '#' + "type";
    String CLASS_TYPE = TELNERIO_URI + '#' + "class";
    String OBJECT_TYPE = TELNERIO_URI + '#' + "object";
    String TPROPERTY_TYPE = TELNERIO_URI + '#' + "tproperty";
    String OPROPERTY_TYPE = TELNERIO_URI + '#' + "oproperty";
    String MIN_CARD = TELNERIO_URI + '#' + "mincard";
    String MAX_CARD = TELNERIO_URI + '#' + "maxcard";
    String LEGACY_NAME = TELNERIO_URI + '#' + "legacy-name-";
    String REQUIRED = TELNERIO_URI + '#' + "required";
    String TEMP_CLASS = TELNERIO_URI + '#' + "Temporary";

    BoxWorker work();

    BoxWorker workRO();

    BoxWorker workAutocommit();
    
    void close();

    BoxListenerManager getListenerManager();

    public <T> T client(BoxClient<T> client);
    
    public <T> T clientRO(BoxClient<T> client);
}
