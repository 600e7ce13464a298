package org.telnerio.box.event;

/**
 * Reports an added value; the value is always a string, whatever its stored kind.
 */
public interface AddOValueEvent extends BoxEvent {

  /**
   * Returns the full name of the object that was added value to
   */
  public String getObjectName();

  /**
   * Returns the full name of the property the value was added to
   */
  public String getPropertyName();

  /**
   * Returns the new property value converted to string
   */
  public String getValue();

  /**
   * Returns zero-based index of the value
   */
  public int getIndex();

}
