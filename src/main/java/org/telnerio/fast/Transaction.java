/*
 * Common contract for engine transactions: apply writes, run reads, and close with or without
 * rollback.
 */
package org.telnerio.fast;

import org.telnerio.fast.action.ReadAction;
import org.telnerio.fast.action.WriteAction;

public interface Transaction {

    void write(WriteAction action);

    <R> R read(ReadAction<R> action);

    boolean close(boolean rollback);

}
