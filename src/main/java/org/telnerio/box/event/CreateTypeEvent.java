package org.telnerio.box.event;

public interface CreateTypeEvent extends BoxEvent {

  /**
   * Returns the full name of the type
   */
  public String getName();

}
