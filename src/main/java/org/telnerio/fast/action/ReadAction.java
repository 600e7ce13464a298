/*
 * Query against Storage that returns a result of type R.
 */
package org.telnerio.fast.action;

import org.telnerio.fast.storage.Storage;

public interface ReadAction<R> {
    R read(Storage storage);
}
