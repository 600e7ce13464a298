package org.telnerio.box.event;

/**
 * Declares no methods, so it does not say which range was set.
 */
public interface SetTPropertyRangeEvent extends BoxEvent {

}
