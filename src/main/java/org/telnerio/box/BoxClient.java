/*
 * Callback computing a T from a BoxWorker; it may throw.
 */
package org.telnerio.box;

public interface BoxClient<T> {
	T process(BoxWorker worker) throws Exception;
}
