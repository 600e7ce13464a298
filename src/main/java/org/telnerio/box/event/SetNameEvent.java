package org.telnerio.box.event;

/**
 * A rename is reported as an old and new pair of full names.
 */
public interface SetNameEvent extends BoxEvent {

  /**
   * Returns the old full name of the entity that its name was set then.
   */
  public String getOldName();

  /**
   * Return the new full name of the same entity after the event handled
   */
  public String getNewName();

}
