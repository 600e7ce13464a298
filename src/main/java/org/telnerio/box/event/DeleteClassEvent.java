package org.telnerio.box.event;

/**
 * Carries only the full name of the deleted class.
 */
public interface DeleteClassEvent extends BoxEvent {

  /**
   * Returns the full name of the deleted class
   */
  public String getClassName();

}
