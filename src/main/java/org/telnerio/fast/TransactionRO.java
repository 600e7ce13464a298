/*
 * Read-only transaction. Its first read registers it as an active reader, which blocks writers
 * until close frees it, and writes always throw. Closing detaches it from the engine, and finalize
 * closes it with rollback.
 */
package org.telnerio.fast;

import org.telnerio.fast.action.ReadAction;
import org.telnerio.fast.action.WriteAction;

public class TransactionRO implements Transaction {

    private Engine engine;

    /**
     * Set by Engine.waitForRead on the first read; it tells Engine.free whether there is a
     * registration to remove.
     */
    boolean started = false;

    public TransactionRO(Engine engine) {
        this.engine = engine;
    }

    @Override
    public final synchronized void write(WriteAction action) {
        throw new IllegalStateException("Write actions are not allowed for Read Only Transactions");
    }

    @Override
    public final <R> R read(ReadAction<R> action) {
        engine.waitForRead(this);
        return action.read(engine.storage);
    }

    @Override
    public final synchronized boolean close(boolean rollback) {
        engine.free(this);
        engine = null;
        return false;
    }

    @Override
    protected synchronized void finalize() throws Throwable {
        super.finalize();
        close(true);
    }
}
