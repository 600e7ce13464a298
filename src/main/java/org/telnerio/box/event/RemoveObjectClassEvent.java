package org.telnerio.box.event;

import java.util.Collection;

/**
 * Unlike AddObjectClassEvent, this gives the class list after the change, not before.
 */
public interface RemoveObjectClassEvent extends BoxEvent {

  /**
   * Returns the full name of the object that was removed a class from
   */
  public String getObjectName();

  /**
   * Returns the full name of the class
   */
  public String getClassName();

  /**
   * Returns read-only list of changed full names of all classes after this change event happened
   */
  public Collection<String> getNewClassNames();

}
