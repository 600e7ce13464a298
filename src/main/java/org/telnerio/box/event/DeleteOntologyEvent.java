package org.telnerio.box.event;

/**
 * Identifies the deleted ontology by URI rather than by a full name.
 */
public interface DeleteOntologyEvent extends BoxEvent {

  /**
   * Returns the ontology URI of (newly deleted) ontology
   */
  public String getURI();

}
