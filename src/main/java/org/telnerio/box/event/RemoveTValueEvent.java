package org.telnerio.box.event;

/**
 * Plain-property counterpart of RemoveOValueEvent; the index is where the value sat before
 * removal.
 */
public interface RemoveTValueEvent extends BoxEvent {

  /**
   * Returns the full name of the object that was deleted plain property value at
   */
  public String getObjectName();

  /**
   * Returns the full name of the plain property the plain property value is deleted from
   */
  public String getPropertyName();

  /**
   * Returns the plain property value converted to string
   */
  public String getOldValue();

  /**
   * Returns zero-based index of the value to be deleted
   */
  public int getIndex();

}
