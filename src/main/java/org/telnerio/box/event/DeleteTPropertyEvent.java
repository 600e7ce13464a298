package org.telnerio.box.event;

/**
 * Carries only the full name of the deleted plain property.
 */
public interface DeleteTPropertyEvent extends BoxEvent {

  /**
   * Returns the full name of the plain property that was deleted
   */
  public String getPropertyName();

}
