/*
 * Base handle for a named box entity. It holds only the worker id fn and its connection, and every
 * getter or setter forwards to the connection's worker, with changes going through worker.write().
 */
package org.telnerio.box.box2model;

import java.util.Arrays;
import java.util.List;

import org.fenvara.model.NamedEntity;
import org.fenvara.model.Ontology;

public class BoxNamedEntity implements NamedEntity {

    public final int fn;
    public final BoxConnection con;

    public BoxNamedEntity(BoxConnection con, int fn) {
        this.con = con;
        this.fn = fn;
    }

    @Override
    public Ontology getOntology() {
        return con.wrapOntology(con.worker.ontology(fn));
    }

    @Override
    public String getName() {
        return con.worker.local(fn);
    }

    @Override
    public void setName(String name) {
        // Keeps the entity in its current ontology: the new full name is built from this entity's
        // ontology and the new local name before the rename.
        String newFN = con.worker.name(con.worker.ontology(fn), name);
        con.worker.write().rename(fn, newFN);
    }

    @Override
    public String getFullName() {
        return con.worker.name(fn);
    }

    @Override
    public void delete() {
        con.worker.write().delete(fn);
    }

    @Override
    public List<String> getAnnotationNames() {
        return Arrays.asList(con.worker.annames(fn));
    }

    @Override
    public String getAnnotation(String name) {
        return con.worker.anno(fn, name);
    }

    @Override
    public void putAnnotation(String name, String value) {
        con.worker.write().annotate(fn, name, value);
    }

    @Override
    public final int hashCode() {
        return fn;
    }

    /**
     * Equality and hash depend on the id alone, so two handles for the same id are equal even when
     * they are different subclasses.
     */
    @Override
    public final boolean equals(Object obj) {
        return obj instanceof BoxNamedEntity && fn == ((BoxNamedEntity) obj).fn;
    }

}
