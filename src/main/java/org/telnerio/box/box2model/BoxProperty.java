/*
 * Adapts a Box property entity, identified by the integer fn from BoxNamedEntity, to the model's
 * Property interface. Reads go through con.worker, writes through con.worker.write(), and
 * cardinalities are read from annotations and parsed as integers.
 */
package org.telnerio.box.box2model;

import org.fenvara.model.OntClass;
import org.fenvara.model.Property;

public class BoxProperty extends BoxNamedEntity implements Property {

  public BoxProperty(BoxConnection con, int fn) {
    super(con, fn);
  }

  public OntClass getDomain() {
    return con.wrapOntClass(con.worker.domain(fn));
  }

  public Integer getMinCardinality() {
    String v = getAnnotation("http://telnerio.org/#mincard");
    // A missing annotation gives null rather than a default; a non-numeric value throws
    // NumberFormatException.
    if (v != null)
      return new Integer(v);
    else
      return null;
  }

  public Integer getMaxCardinality() {
    String v = getAnnotation("http://telnerio.org/#maxcard");
    if (v != null)
      return new Integer(v);
    else
      return null;
  }

  @Override
  public void setDomain(OntClass cl) {
    Integer d = null;
    // A null class is passed on as a null id to clear the domain; any other class must be a
    // BoxNamedEntity or the cast throws.
    if (cl != null)
      d = ((BoxNamedEntity) cl).fn;
    con.worker.write().setDomain(fn, d);
  }
}
