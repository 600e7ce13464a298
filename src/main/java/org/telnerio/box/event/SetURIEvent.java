package org.telnerio.box.event;

/**
 * A URI change is reported as an old and new URI pair.
 */
public interface SetURIEvent extends BoxEvent {

  /**
   * Return the ontology URI of the ontology before the event applied
   */
  public String getOldURI();

  /**
   * Return the ontology URI of the ontology after the event applied
   */
  public String getNewURI();

}
