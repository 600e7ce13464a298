/*
 * Coordinates access to one Storage. It hands out read-only and read-write transactions and uses
 * its own monitor so that either many readers or one writer proceed at a time. Transactions call
 * waitForRead or waitForWrite before touching storage and free when they close; each free that
 * releases something wakes all waiters. Committed write actions go through putTransactionActions
 * to the disk worker, when the engine is file-backed, and to the optional listener. close verifies
 * the storage and shuts down the disk worker. When all actions were written, it also collects the
 * dmap keys still referenced by properties and hands them to the dmap's close.
 */
package org.telnerio.fast;

import com.teacode.collection.primitive.process.IntProcessor;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.telnerio.fast.action.WriteAction;
import org.telnerio.fast.dmap.onefile.OFileDMap;
import org.telnerio.fast.event.ActionListener;
import org.telnerio.fast.storage.DiskWorker;
import org.telnerio.fast.storage.Initer;
import org.telnerio.fast.storage.Storage;
import org.telnerio.fast.storage.Verifier;
import org.telnerio.fast.util.mapmany.BMapIntStringLazy;

public class Engine {
    private static final Logger logger = Logger.getLogger(Engine.class.getName());

    /**
     * Package-private because transactions read it directly; close sets it to null.
     */
    Storage storage;

    private final DiskWorker diskWorker;

    private ActionListener listener;


    /**
     * File-backed engine. Every checked or runtime failure during setup is rethrown wrapped in a
     * RuntimeException.
     */
    public Engine(File file, boolean penetrable) {
        try {
            OFileDMap dMap = new OFileDMap();
            storage = new Storage(dMap, penetrable);
            diskWorker = new DiskWorker(file, storage, this);
            dMap.start(file);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * In-memory engine with no dmap and no disk worker, so committed actions reach only the
     * listener.
     */
    public Engine() {
        storage = new Storage(null, true);
        diskWorker = null;
        Initer.init(storage);
    }

    public final synchronized void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Called when a read-write transaction commits, with its buffered actions in execution order.
     */
    void putTransactionActions(List<WriteAction> actions) {
        if (diskWorker != null) diskWorker.putTransactionActions(actions);
        if (listener != null) listener.actionsExecuted(actions);
    }


    public final TransactionRW openTransactionRW() {
        return new TransactionRW(this);
    }

    public final TransactionRO openTransactionRO() {
        return new TransactionRO(this);
    }


    /**
     * readTransactions holds each reader registered by its first read; writeTransaction is the one
     * transaction holding exclusive access, or null.
     */
    private final Set<TransactionRO> readTransactions = new HashSet<TransactionRO>();
    private TransactionRW writeTransaction = null;

    /**
     * Blocks while any writer holds access. A reader registers only once, guarded by its started
     * flag, and later reads just wait. While registered it keeps writers out.
     */
    synchronized void waitForRead(TransactionRO t) {
        while (writeTransaction != null) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        if (!t.started) {
            if (!readTransactions.add(t)) throw new IllegalStateException("This transaction is already in the read-transaction list");
            t.started = true;
        }
    }

    /**
     * Proceeds only when no other transaction holds write access and no reader is registered. The
     * same transaction passes straight through, so it keeps exclusivity across calls until free.
     */
    synchronized void waitForWrite(TransactionRW t) {
        while ((writeTransaction != null && writeTransaction != t) || !readTransactions.isEmpty()) {
            try {
                wait();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        writeTransaction = t;
    }

    /**
     * Has no effect unless t currently holds write access.
     */
    synchronized void free(TransactionRW t) {
        if (writeTransaction == t) {
            writeTransaction = null;
            notifyAll();
        }
    }

    /**
     * Only readers that actually read were registered, so an unused reader frees nothing.
     * notifyAll lets waiting writers recheck whether the set is empty.
     */
    synchronized void free(TransactionRO t) {
        if (t.started) {
            if (!readTransactions.remove(t)) throw new IllegalStateException("This transaction is missing in the read-transaction list");
            notifyAll();
        }
    }


    public final synchronized void close() {
        // An open writer is fatal here, while open readers are only logged.
        if (writeTransaction != null) throw new IllegalStateException("There is an unclosed write-transaction: " + writeTransaction);
        for (TransactionRO t : readTransactions) logger.severe("There is an unclosed read-transaction: " + t);
        Verifier.verify(storage);

        if (diskWorker != null) {
            boolean allActionsHaveBeenWritten = diskWorker.close(storage);
            // Keys that start with dMapKeyPrefix hold the value inline rather than pointing into
            // the dmap, so they are excluded. The remaining keys are the dmap entries still
            // referenced by string or binary properties, and they are passed to dmap.close.
            if (allActionsHaveBeenWritten && storage.dmap != null) {
                final Set<String> keys = new HashSet<String>();
                storage.getDMapStringTProps().forEach(new IntProcessor() {
                    @Override
                    public boolean process(int i) {
                        BMapIntStringLazy tv = (BMapIntStringLazy)storage.tstrings.get(i);
                        if (tv != null) {
                            for (String key: tv.reverseKeySet())
                                if (key.charAt(0) != storage.dMapKeyPrefix) keys.add(key);
                        }
                        return true;
                    }
                });
                storage.getDMapBinaryTProps().forEach(new IntProcessor() {
                    @Override
                    public boolean process(int i) {
                        BMapIntStringLazy tv = (BMapIntStringLazy)storage.tstrings.get(i);
                        if (tv != null) {
                            for (String key: tv.reverseKeySet())
                                if (key.charAt(0) != storage.dMapKeyPrefix) keys.add(key);
                        }
                        return true;
                    }
                });
                logger.info("cleaning up dmap keys, actual keys number: " + keys.size());
                storage.dmap.close(keys);
            }
        }
        // After this the engine no longer has storage for any transaction to use.
        storage = null;
    }


}
