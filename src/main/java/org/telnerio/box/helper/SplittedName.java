package org.telnerio.box.helper;

/**
 * Разделение имени на онтологию и сущность
 */
public class SplittedName
    {
    /** Полный доменный адрес онтологии */
    private final String uri;
    /** Идентификатор сущности внутри онтологии */
    private final String local;

    /**
     * Holds the two parts produced by NameHelper.splitName; both are fixed at construction.
     */
    public SplittedName(String uri, String local)
        {
        this.uri = uri;
        this.local = local;
        }

    public String ontology()
        {
        return uri;
        }

    public String local()
        {
        return local;
        }
    }
