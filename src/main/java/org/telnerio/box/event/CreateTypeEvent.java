package org.telnerio.box.event;

/**
 * Declares no methods, so it does not say which type was created.
 */
public interface CreateTypeEvent extends BoxEvent {

}
