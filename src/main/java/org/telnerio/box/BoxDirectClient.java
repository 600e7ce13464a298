/*
 * Callback computing a T from a Storage; BoxWorker.clientDirect takes it.
 */
package org.telnerio.box;

import org.telnerio.fast.storage.Storage;

public interface BoxDirectClient<T> {
	T process(Storage storage) throws Exception;
}
