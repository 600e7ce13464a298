package org.telnerio.box.event;

/**
 * Plain-property counterpart of AddOValueEvent; the index is the position of the new value.
 */
public interface AddTValueEvent extends BoxEvent {

  /**
   * Returns the full name of the object that was added a plain property value to
   */
  public String getObjectName();

  /**
   * Returns the full name of the plain property the value was added to
   */
  public String getPropertyName();

  /**
   * Returns the value of the plain property added to the object
   */
  public String getValue();

  /**
   * Returns zero-based index of the value
   */
  public int getIndex();
}
