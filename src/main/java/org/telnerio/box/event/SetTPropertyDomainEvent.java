package org.telnerio.box.event;

/**
 * Gives the domain before and after the change, both as full names.
 */
public interface SetTPropertyDomainEvent extends BoxEvent {

  /**
   * Returns the full name of the property that its domain was set here
   */
  public String getPropertyName();

  /**
   * Return the full name of the domain of the property after the event applied
   */
  public String getDomain();

  /**
   * Return the full name of the domain of the property before the event applied
   */
  public String getOldDomain();

}
