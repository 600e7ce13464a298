/*
 * Ontology handle identified by a worker id. Getters and creators build a full name from this
 * ontology and a local name with worker.name(id, name), then resolve or create the entity through
 * the connection and wrap it. Creators that take extra settings create the entity first and then
 * apply domain, range, parent classes, classes or cardinality, each as a separate write. find
 * searches the whole worker by substring and keeps only the objects whose ontology is this one.
 */
package org.telnerio.box.box2model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.fenvara.model.FindOption;
import org.fenvara.model.OProperty;
import org.fenvara.model.OntClass;
import org.fenvara.model.OntObject;
import org.fenvara.model.Ontology;
import org.fenvara.model.TProperty;
import org.fenvara.model.Type;
import org.telnerio.box.BoxWriter;
import org.telnerio.box.helper.Searcher;

public class BoxOntology implements Ontology {

    protected final BoxConnection con;

    /**
     * Worker id of the ontology. Equality and hash use it alone, and getURI reads the name stored
     * for it.
     */
    protected final int id;

    public BoxOntology(BoxConnection con, int id) {
        this.con = con;
        this.id = id;
    }

    @Override
    public String getURI() {
        return con.worker.name(id);
    }

    @Override
    public Type getType(String name) {
        // The lookup is delegated to the connection, so a missing name behaves as it does in
        // getTypeByFullName.
        String fn = con.worker.name(id, name);
        return con.getTypeByFullName(fn);
    }

    @Override
    public Collection<Type> getAllTypes() {
        return con.wrapTypes(con.worker.types(id));
    }

    @Override
    public OntClass getOntClass(String name) {
        String fn = con.worker.name(id, name);
        return con.getOntClassByFullName(fn);
    }

    @Override
    public Collection<OntClass> getOntClasses() {
        return con.wrapOntClasses(con.worker.classes(id));
    }

    @Override
    public Collection<OntClass> getBasicOntClasses() {
        // Basic classes come from classesDirect on the ontology id, and the full list comes from
        // classes.
        return con.wrapOntClasses(con.worker.classesDirect(id));
    }

    @Override
    public OProperty getOProperty(String name) {
        String fn = con.worker.name(id, name);
        return con.getOPropertyByFullName(fn);
    }

    @Override
    public Collection<OProperty> getAllOProperties() {
        return con.wrapOProperties(con.worker.oprops(id));
    }

    @Override
    public TProperty getTProperty(String name) {
        String fn = con.worker.name(id, name);
        return con.getTPropertyByFullName(fn);
    }

    @Override
    public Collection<TProperty> getAllTProperties() {
        return con.wrapTProperties(con.worker.tprops(id));
    }

    @Override
    public OntObject getOntObject(String name) {
        String fn = con.worker.name(id, name);
        return con.getOntObjectByFullName(fn);
    }

    @Override
    public Collection<OntObject> getAllOntObjects() {
        return con.wrapOntObjects(con.worker.objects(id));
    }

    @Override
    public Type createType(String name) {
        String fn = con.worker.name(id, name);
        return con.wrapType(con.worker.write().newType(fn));
    }

    @Override
    public OntClass createOntClass(String name, OntClass... parentClasses) {
        String fn = con.worker.name(id, name);
        OntClass ret = con.wrapOntClass(con.worker.write().newClass(fn));
        // Parents are attached after creation by calling addSubClass on each one, so with no
        // parents the class is created without a superclass link.
        for (OntClass parentClass : parentClasses) {
            parentClass.addSubClass(ret);
        }
        return ret;
    }

    /**
     * The object is created before the parameters are checked. Each parameter must be an OntClass,
     * which is added as a class of the object. Any other value raises IllegalArgumentException
     * naming the value and its class.
     */
    protected OntObject createObjectByFullName(String fullName, Object... initParams) {
        OntObject ret = con.wrapOntObject(con.worker.write().newObject(fullName));
        for (Object initParam : initParams) {
            if (initParam instanceof OntClass) {
                ret.addOntClass((OntClass) initParam);
            } else {
                throw new IllegalArgumentException(initParam + " (" + initParam.getClass() + ')');
            }
        }
        return ret;
    }

    @Override
    public OntObject createOntObject(String name, Object... initParams) {
        return createObjectByFullName(con.worker.name(id, name), initParams);
    }

    @Override
    public OntObject createOntObject(Object... initParams) {
        // Without a name, the writer generates a fresh full name inside this ontology.
        String fn = con.worker.write().newName(id);
        return createObjectByFullName(fn, initParams);
    }

    @Override
    public OProperty createOProperty(String name, OntClass domain, OntClass range, Integer minCard, Integer maxCard) {
        String fn = con.worker.name(id, name);
        BoxWriter writer = con.worker.write();
        OProperty ret = con.wrapOProperty(writer.newOProperty(fn));
        if (domain != null) {
            ret.setDomain(domain);
        }
        if (range != null) {
            ret.setRange(range);
        }
        // Cardinalities are stored as string annotations on the property, so minCard 1 becomes the
        // value "1" under the mincard key. Null bounds are left unset.
        if (minCard != null) {
            ret.putAnnotation("http://telnerio.org/#mincard", minCard.toString());
        }
        if (maxCard != null) {
            ret.putAnnotation("http://telnerio.org/#maxcard", maxCard.toString());
        }
        return ret;
    }

    @Override
    public TProperty createTProperty(String name, OntClass domain, Type range, Integer minCard, Integer maxCard) {
        String fn = con.worker.name(id, name);
        BoxWriter writer = con.worker.write();
        BoxTProperty ret = con.wrapTProperty(writer.newTProperty(fn));
        if (domain != null) {
            ret.setDomain(domain);
        }
        if (range != null) {
            ret.setRange(range);
        }
        if (minCard != null) {
            ret.putAnnotation("http://telnerio.org/#mincard", minCard.toString());
        }
        if (maxCard != null) {
            ret.putAnnotation("http://telnerio.org/#maxcard", maxCard.toString());
        }
        return ret;
    }

    @Override
    public TProperty createTProperty(String name, OntClass domain, String rangeTypeURI, int minCard, int maxCard) {
        // Boxing maxCard selects the Integer overload, so an int maximum is always written as an
        // annotation.
        return createTProperty(name, domain, rangeTypeURI, minCard, (Integer) maxCard);
    }

    @Override
    public TProperty createTProperty(String name, OntClass domain, String rangeTypeURI, int minCard, Integer maxCard) {
        // The range type is resolved by full URI through the connection, and a null URI leaves the
        // range unset. minCard arrives as an int, so it is always annotated.
        Type range = null;
        if (rangeTypeURI != null) {
            range = con.getTypeByFullName(rangeTypeURI);
        }
        return createTProperty(name, domain, range, minCard, maxCard);
    }

    @Override
    public void setURI(String newuri) {
        // Renaming the ontology uses the same writer rename as entities do, with the new URI as
        // the full name.
        con.worker.write().rename(id, newuri);
    }

    @Override
    public void delete() {
        con.worker.write().delete(id);
    }

    @Override
    public Collection<OntObject> find(FindOption option, String... text) {
        // With no search terms, an empty list is returned without touching the worker.
        if (text.length == 0) {
            return Collections.EMPTY_LIST;
        }
        Searcher.SearchContext search = Searcher.findBySubstring(con.worker, text[0]);
        // Terms after the first are folded left to right with the one option, so AND and OR cannot
        // be mixed. The option is checked only when there are two or more terms, so find(null,
        // "a") searches for "a" without error.
        for (int t = 1, size = text.length; t < size; t++) {
            if (option == FindOption.AND) {
                search = search.andBySubstring(text[t]);
            } else if (option == FindOption.OR) {
                search = search.orBySubstring(text[t]);
            } else {
                throw new IllegalArgumentException("Unknown option: " + option);
            }
        }
        Collection<OntObject> ret = new ArrayList();
        // The search spans every ontology, so ids that belong to other ontologies are dropped
        // here.
        for (int i : search.all()) {
            if (con.worker.ontology(i) == id) {
                ret.add(con.wrapOntObject(i));
            }
        }
        return ret;
    }

    @Override
    public List<String> getAnnotationNames() {
        return Arrays.asList(con.worker.annames(id));
    }

    @Override
    public String getAnnotation(String name) {
        return con.worker.anno(id, name);
    }

    @Override
    public void putAnnotation(String name, String value) {
        con.worker.write().annotate(id, name, value);
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof BoxOntology && id == ((BoxOntology) obj).id;
    }
}
