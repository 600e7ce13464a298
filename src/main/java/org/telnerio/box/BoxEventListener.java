/*
 * Receives store events as one list per call.
 */
package org.telnerio.box;

import java.util.List;

import org.telnerio.box.event.BoxEvent;

public interface BoxEventListener {
	void process(List<BoxEvent> events);
}
