package org.telnerio.box.event;

/**
 * Identifies the ontology by URI rather than by a full name.
 */
public interface CreateOntologyEvent extends BoxEvent {

  /**
   * Returns the ontology URI of (newly created) ontology
   */
  public String getURI();

}
