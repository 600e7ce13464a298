package org.telnerio.box.event;

public interface SetTPropertyRangeEvent extends BoxEvent {

  /**
   * Returns the full name of the property that its range was set here
   */
  public String getName();

  /**
   * Return the full name of the range of the property after the event applied
   */
  public String getRange();

  /**
   * Return the full name of the range of the property before the event applied
   */
  public String getOldRange();

}
