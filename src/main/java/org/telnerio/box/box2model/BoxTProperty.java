/*
 * Extends BoxProperty for plain-value properties, adding a range type, the list of stored string
 * values, and a lookup from one value to the objects that hold it.
 */
package org.telnerio.box.box2model;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.fenvara.model.OntObject;
import org.fenvara.model.TProperty;
import org.fenvara.model.Type;

public class BoxTProperty extends BoxProperty implements TProperty {

  public BoxTProperty(BoxConnection con, int name) {
    super(con, name);
  }

  public Type getRange() {
    return con.wrapType(con.worker.range(fn));
  }

  @Override
  public List<String> getAllValues() {
    // Arrays.asList gives a fixed-size list over the worker's array, so add or remove throws.
    return Arrays.asList(con.worker.strings(fn));
  }

  @Override
  public Collection<OntObject> getOwners(String value) {
    return con.wrapOntObjects(con.worker.owners(fn, value));
  }

  public void setRange(Type range) {
    // As in setDomain, null clears the range, and a non-Box Type fails the cast.
    Integer r = null;
    if (range != null)
      r = ((BoxNamedEntity) range).fn;
    con.worker.write().setRange(fn, r);
  }

}
