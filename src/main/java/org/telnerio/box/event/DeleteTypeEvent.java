package org.telnerio.box.event;

public interface DeleteTypeEvent extends BoxEvent {

  /**
   * Returns the full name of the type
   */
  public String getName();

}
