/*
 * Registers and unregisters BoxEventListener callbacks with a Box.
 */
package org.telnerio.box;

public interface BoxListenerManager {
	void addActionListener(BoxEventListener listener);

	void removeActionListener(BoxEventListener listener);
}
