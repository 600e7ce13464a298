package org.telnerio.box.event;

import java.util.Collection;

/**
 * Reports a class added to an object; the old list allows diffing before and after.
 */
public interface AddObjectClassEvent extends BoxEvent {

  /**
   * Returns the full name of the object that was added a class to
   */
  public String getObjectName();

  /**
   * Returns the full name of the class
   */
  public String getClassName();

  /**
   * Returns read-only list of changed full names of all classes before this change event happened
   */
  public Collection<String> getOldClassNames();

}
