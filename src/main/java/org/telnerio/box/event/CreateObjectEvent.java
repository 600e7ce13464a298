package org.telnerio.box.event;

/**
 * Carries only the object's full name; its classes are not included.
 */
public interface CreateObjectEvent extends BoxEvent {

  /**
   * Returns the full name of the new object that was created
   */
  public String getObjectName();

}
