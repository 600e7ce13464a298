/*
 * Event for an annotation change on a named entity, with old and new values.
 */
package org.telnerio.box.event;

public interface SetAnnotationEvent extends BoxEvent {

  public String getName();

  public String getAnnoName();

  public String getAnnoValue();

  public String getOldAnnoValue();
}
