package org.telnerio.box.event;

/**
 * Declares no methods, so it does not say which range was set.
 */
public interface SetOPropertyRangeEvent extends BoxEvent {

}
