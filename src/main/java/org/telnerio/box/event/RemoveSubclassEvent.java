package org.telnerio.box.event;

import java.util.Collection;

/**
 * Unlike AddSubclassEvent, this lists the superclasses after the removal, not before.
 */
public interface RemoveSubclassEvent extends BoxEvent {

  /**
   * Returns the full name of superclass it was removed from
   */
  public String getSuperName();

  /**
   * Returns full name of subclass removed from the superclass
   */
  public String getSubName();

  /**
   * Returns read-only list of changed full names of all superclasses after the event happened
   */
  public Collection<String> getNewSuperNames();

}
