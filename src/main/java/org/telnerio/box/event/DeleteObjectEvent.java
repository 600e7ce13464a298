package org.telnerio.box.event;

/**
 * Carries only the full name of the deleted object.
 */
public interface DeleteObjectEvent extends BoxEvent {

  /**
   * Returns the full name of the object that was deleted
   */
  public String getObjectName();

}
