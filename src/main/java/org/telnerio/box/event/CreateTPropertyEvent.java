package org.telnerio.box.event;

/**
 * Carries only the property's full name; domain and range are not included.
 */
public interface CreateTPropertyEvent extends BoxEvent {

  /**
   * Returns the full name of property that was created
   */
  public String getPropertyName();

}
