/*
 * Wraps a Box type entity id as the model's Type, adding nothing.
 */
package org.telnerio.box.box2model;

import org.fenvara.model.Type;

public class BoxType extends BoxNamedEntity implements Type {

  public BoxType(BoxConnection con, int name) {
    super(con, name);
  }

}
