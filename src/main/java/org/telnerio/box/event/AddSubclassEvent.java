package org.telnerio.box.event;

import java.util.Collection;

/**
 * Reports a new subclass link; the old superclass names are from before the link.
 */
public interface AddSubclassEvent extends BoxEvent {

  /**
   * Returns the full name of superclass it was added to
   */
  public String getSuperName();

  /**
   * Returns full name of subclass added to the superclass
   */
  public String getSubName();

  /**
   * Returns read-only list of changed full names of all superclasses before the event happened
   */
  public Collection<String> getOldSuperNames();

}
