package org.telnerio.box.event;

/**
 * Reports a removed value; the old value and index describe the state before removal.
 */
public interface RemoveOValueEvent extends BoxEvent {

  /**
   * Returns the full name of the object that was deleted property value at
   */
  public String getObjectName();

  /**
   * Returns the full name of the property the property value is deleted from
   */
  public String getPropertyName();

  /**
   * Returns the property value converted to string
   */
  public String getOldValue();

  /**
   * Returns zero-based index of the value to be deleted
   */
  public int getIndex();

}
