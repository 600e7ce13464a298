package org.telnerio.box.event;

/**
 * Carries only the full name of the deleted property.
 */
public interface DeleteOPropertyEvent extends BoxEvent {

  /**
   * Returns the full name of property that was deleted
   */
  public String getPropertyName();

}
