/*
 * Marker interface with no methods, extended by this package's event interfaces.
 */
package org.telnerio.box.event;

public interface BoxEvent {

}
