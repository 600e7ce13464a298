/*
 * Read-write transaction that applies each write to storage at once, after taking exclusive access
 * from the engine, and records it in a buffer. On close it either undoes the buffered actions in
 * reverse order or passes them to the engine for the disk worker and listener. For dmap-backed
 * properties the value is swapped for a key before the action is applied, and binary values are
 * checked as Base64 first. Exclusive access is held from the first read or write until close, so
 * readers and other writers wait that whole time.
 */
package org.telnerio.fast;

import com.teacode.collection.ReverseIterable;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.telnerio.box.exception.AlreadyExistsException;
import org.telnerio.box.exception.DeleteException;
import org.telnerio.box.exception.DomainException;
import org.telnerio.box.exception.IllegalNameException;
import org.telnerio.box.exception.NotFoundException;
import org.telnerio.box.exception.RangeException;
import org.telnerio.fast.action.AddTValue;
import org.telnerio.fast.action.ReadAction;
import org.telnerio.fast.action.WriteAction;
import org.telnerio.fast.storage.Storage;

public class TransactionRW implements Transaction {
    /**
     * Global switch that logs each applied and each undone action.
     */
    public static boolean DEBUG = false;

    private static final Logger logger = Logger.getLogger(TransactionRW.class.getName());

    private Engine engine;

    /**
     * Created on the first successful write. It stays null for transactions that write nothing, so
     * their close skips both commit and rollback.
     */
    private List<WriteAction> currentBuffer;

    public TransactionRW(Engine engine) {
        this.engine = engine;
    }

    @Override
    public final synchronized void write(WriteAction action) {
        engine.waitForWrite(this);
        Storage storage = engine.storage;
        if (action instanceof AddTValue) {
            AddTValue v = (AddTValue)action;
            Integer propId = storage.id(v.getPropertyName());
            String value = v.getValue();
            if (value == null) throw new IllegalArgumentException("A TProperty value is not allowed to be NULL (" + v.getPropertyName() + ")");
            int size = value.length();
            if (storage.isDeclaredDMapBinaryTProp(propId)) {
                // Up to two trailing '=' are dropped, and every remaining character must be in
                // A-Z, a-z, 0-9, '+' or '/'. For example, "QQ==" checks only "QQ" and passes,
                // "QUJ" fails on length, and an empty value passes.
                if (size % 4 != 0) throw new IllegalArgumentException("Incorrect Base64 string (length must be multiple of 4)");
                int s = size;
                if (s > 0 && value.charAt(s-1) == '=') s--;
                if (s > 0 && value.charAt(s-1) == '=') s--;
                for (int t=0; t<s; t++) {
                    char ch = value.charAt(t);
                    if ((ch < 'A' || ch > 'Z') && (ch < 'a' || ch > 'z') && (ch < '0' || ch > '9') && ch != '+' && ch != '/')
                        throw new IllegalArgumentException("Incorrect Base64 string (symbol " + ch + " is not allowed)");
                }
            }
            if (storage.isDMapTProp(propId)) {
                // short values are stored inline as a prefixed key, longer ones go to the dmap
                String key = (size <= storage.maxDMapValueAsKey) ? (storage.dMapKeyPrefix + value) : storage.dmap.addValue(value);
                // The buffered action carries the key rather than the raw value, so the undo and
                // the disk log refer to the key.
                // saveData keeps the requested index; getIndex is only known after doAction.
                String[] data = v.saveData();
                data[2] = key;
                action = new AddTValue(data);
            }
        }
        // Runs before doAction, so a rejected action leaves storage unchanged and is not buffered.
        // Each known exception is rethrown as the same type with the action description added, so
        // callers can still catch it by type. Any other exception is logged and wrapped in a
        // RuntimeException.
        try {
            action.preverify(storage);
        } catch (AlreadyExistsException e) {
            throw new AlreadyExistsException(e, getActionDescription(action));
        } catch (DeleteException e) {
            throw new DeleteException(e, getActionDescription(action));
        } catch (DomainException e) {
            throw new DomainException(e, getActionDescription(action));
        } catch (IllegalNameException e) {
            throw new IllegalNameException(e, getActionDescription(action));
        } catch (NotFoundException e) {
            throw new NotFoundException(e, getActionDescription(action));
        } catch (RangeException e) {
            throw new RangeException(e, getActionDescription(action));
        } catch (IllegalStateException e) {
            throw new IllegalStateException(e.getMessage() + "\n" + getActionDescription(action), e);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(e.getMessage() + "\n" + getActionDescription(action), e);
        } catch (UnsupportedOperationException e) {
            throw new UnsupportedOperationException(e.getMessage() + "\n" + getActionDescription(action), e);
        } catch (Throwable e) {
            logger.warning("Unknown exception class: " + e.getClass().getName());
            throw new RuntimeException(e.getMessage() + "\n" + getActionDescription(action), e);
        }
        if (DEBUG) {
            logger.info("Do: " + getActionDescription(action));
        }
        action.doAction(storage);
        // The buffer keeps execution order, which rollback walks backwards.
        if (currentBuffer == null) currentBuffer = new ArrayList<WriteAction>();
        currentBuffer.add(action);
    }

    /**
     * Builds "Action: " and the class's simple name, followed by each saveData field separated by
     * spaces.
     */
    private static String getActionDescription(WriteAction a) {
        StringBuilder sb = new StringBuilder();
        sb.append("Action: ").append(a.getClass().getSimpleName());
        for (String s: a.saveData()) {
            sb.append(" ");
            sb.append(s);
        }
        return sb.toString();
    }

    @Override
    public final <R> R read(ReadAction<R> action) {
        // Reads take write access too, so a read alone makes this transaction exclusive until
        // close.
        engine.waitForWrite(this);
        return action.read(engine.storage);
    }

    @Override
    public final synchronized boolean close(boolean rollback) {
        boolean ret = false;
        if (currentBuffer != null) {
            // Returns at once if this transaction already holds write access.
            engine.waitForWrite(this);
            if (rollback) {
                logger.info("rolling back " + currentBuffer.size() + " actions");
                Storage storage = engine.storage;
                // Undoing in reverse means each undo sees storage as it was right after its own
                // action. Exceptions from an undo's preverify are not rewrapped.
                for (WriteAction writeAction: new ReverseIterable<WriteAction>(currentBuffer)) {
                    WriteAction undo = writeAction.getUndoAction();
                    if (DEBUG) logger.info("Undo: " + getActionDescription(undo));
                    undo.preverify(storage);
                    undo.doAction(storage);
                }
            } else {
                // True only on a commit with buffered actions; a rollback or an empty transaction
                // returns false.
                ret = !currentBuffer.isEmpty();
                engine.putTransactionActions(currentBuffer);
            }
        }
        // Always releases write access, even after a rollback; clearing engine stops the
        // transaction from being used again.
        engine.free(this);
        engine = null;
        return ret;
    }


    @Override
    protected synchronized void finalize() throws Throwable {
        super.finalize();
        close(true);
    }

}
