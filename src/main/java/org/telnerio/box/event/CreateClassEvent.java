package org.telnerio.box.event;

/**
 * Carries only the new class's full name, not its superclasses.
 */
public interface CreateClassEvent extends BoxEvent {

  /**
   * Returns the full name of the new class that was created
   */
  public String getClassName();

}
