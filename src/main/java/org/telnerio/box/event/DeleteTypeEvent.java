package org.telnerio.box.event;

/**
 * Declares no methods, so it does not say which type was deleted.
 */
public interface DeleteTypeEvent extends BoxEvent {

}
