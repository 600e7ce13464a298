package org.telnerio.fast.queue;

import org.telnerio.fast.action.WriteAction;

public interface QueueProcessor {

    void process(WriteAction action) throws Exception;

    /**
     * Called after each drained batch, and before close.
     */
    void flush() throws Exception;

    void close();

}
