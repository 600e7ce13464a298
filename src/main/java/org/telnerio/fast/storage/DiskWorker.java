/*
 * Owns one database folder: it takes an exclusive file lock, rebuilds the storage from the dump
 * file and then the journal, and then logs each committed batch of write actions to the journal
 * through an ActionsQueue whose processor writes with BinaryLogSaver. On startup, any journal that
 * was found is folded into a new dump and deleted before a fresh journal is opened in non-append
 * mode, which requires that the journal file not exist. A JournalCleaner thread calls cleanup when
 * the journal grows large; cleanup swaps in a new dump and removes the journal under a
 * transaction. close stops the cleaner, closes the journal, writes a final dump, and releases and
 * deletes the lock file.
 */
package org.telnerio.fast.storage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telnerio.fast.Engine;
import org.telnerio.fast.TransactionRW;
import org.telnerio.fast.action.ReadAction;
import org.telnerio.fast.action.WriteAction;
import org.telnerio.fast.queue.ActionsQueue;
import org.telnerio.fast.queue.QueueProcessor;

public class DiskWorker {

    private static final Logger logger = Logger.getLogger(DiskWorker.class.getName());

    private static final String LOCK = "lock";
    private static final String DUMP_BINARY = "dump.data";
    private static final String DUMP_BINARY_NEW = "dump.data.new";
    private static final String LOG = "trace.data";

    private final Engine engine;
    private final File dir;
    private RandomAccessFile lockFile;
    private FileLock lockLock;
    /**
     * Package-visible so JournalCleaner can read its action count; each startJournal call replaces
     * it with a new queue over a new BinaryLogSaver.
     */
    ActionsQueue journal;

    private JournalCleaner cleaner;

    /**
     * The lock is taken before restoreAll, so two processes cannot replay and rewrite the same
     * dump and journal files at the same time.
     */
    public DiskWorker(File dir, Storage storage, Engine engine) throws IOException {
        this.dir = dir;
        this.engine = engine;

        dir.mkdirs();

        if (!dir.exists() || !dir.isDirectory())
            throw new IllegalArgumentException(dir + " is not found, or not directory");

        lockFile = new RandomAccessFile(new File(dir, LOCK), "rw");
        // tryLock returns null instead of blocking when another process holds the lock, which
        // turns into the "locked" error below.
        lockLock = lockFile.getChannel().tryLock();

        if (lockLock == null) {
            lockFile.close();
            throw new IllegalStateException("The disk ontobase \"" + dir +
                    "\" is locked by another process. Please try later.");
        }

        try {
            restoreAll(storage);
        } catch (RuntimeException e) {
            // A folder that failed to start stays unlocked.
            lockLock.release();
            lockFile.close();
            throw e;
        }
    }

    public void putTransactionActions(Collection<WriteAction> actions) {
        journal.putActions(actions);
        journal.putCheckActions();
    }

    void restoreAll(Storage storage) {

        restoreDump(storage, new File(dir, DUMP_BINARY));
        int restored = restoreLog(storage, new File(dir, LOG));
        // restoreLog returns at least 1 whenever the journal file exists, so any journal, even an
        // empty one, is dumped and deleted here; startJournal(false) below throws if the file is
        // still present.
        if (restored > 0)
            dumpCurrent(storage);
        startJournal(false);

        // Initer has already applied the missing predefined entities to storage; they are queued
        // here so they reach the journal like any other transaction.
        putTransactionActions(Initer.init(storage));

        try {
            // Verification only logs problems; even a thrown error is logged and startup goes on.
            Verifier.verify(storage);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "Verify failed: " + e.getMessage(), e);
        }

        cleaner = new JournalCleaner(this);
        cleaner.start();
    }

    /**
     * With append false, BinaryLogSaver refuses an existing journal file; with append true, as
     * used after cleanup, it writes after whatever the file already holds.
     */
    private void startJournal(final boolean append) {
        journal = new ActionsQueue(new QueueProcessor() {
            final BinaryLogSaver logSaver = new BinaryLogSaver(new File(dir, LOG), append);

            @Override
            public void process(WriteAction action) throws Exception {
                logSaver.saveAction(action);
            }

            @Override
            public void flush() throws Exception {
                logSaver.flush();
            }

            @Override
            public void close() {
                logSaver.close();
            }
        }, "log saver");
    }

    /**
     * A missing dump means a new database and leaves storage untouched; any other failure aborts
     * startup, with the file name in the message.
     */
    private static void restoreDump(Storage storage, File file)  {

        try {
            new BinaryDumper(storage).loadBinary(file);
        } catch (FileNotFoundException e) {
            // don't load dump
        } catch (Throwable e) {
            throw new RuntimeException("Broken dump-file (" + file + "), cannot start the fast engine (" +
                    e.toString() + ")", e);
        }
    }

    /**
     * @param storage target storage
     * @param file    the journal file to load
     * @return number of loaded actions (at least 1 if the file exists). If the file doesn't exist, we return 0.
     */
    private static int restoreLog(Storage storage, File file) {
        try {
            int ret = new BinaryLogLoader(file).loadActions(storage);
            // For example, a journal file holding zero actions yields 1, so the caller still
            // writes a dump and removes that file.
            return ret > 0 ? ret : 1; // if logfile exists, we need to dump
        } catch (FileNotFoundException e) {
            // don't load journal
            return 0;
        } catch (Throwable e) {
            throw new RuntimeException("Broken journal-file (" + file + "), cannot start the fast engine", e);
        }
    }

    /**
     * The journal is deleted only after the new dump has replaced the old one. If the move fails,
     * the journal stays, so a later start replays it over the old dump and nothing is lost.
     */
    void cleanupFiles(File dumpBinaryNew) {
        File dumpBinary = new File(dir, DUMP_BINARY);
        try {
            // One atomic step, so a crash leaves either the old or the new dump in place.
            Files.move(dumpBinaryNew.toPath(), dumpBinary.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            return; // can't replace the dump file, so can't remove journal
        }
        File file = new File(dir, LOG);
        if (file.exists()) {
            if (!file.delete()) {
                // When the journal cannot be deleted now, it is only scheduled for deletion when
                // the JVM exits.
                file.deleteOnExit();
            }
        }
    }

    /**
     * Writing to dump.data.new first means a failed write never touches the current dump; an
     * IOException becomes a RuntimeException, and cleanupFiles is then skipped.
     */
    void dumpCurrent(Storage storage) {
        File dumpBinaryNew = new File(dir, DUMP_BINARY_NEW);
        // dump to new
        try {
            new BinaryDumper(storage).dumpBinary(dumpBinaryNew);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        cleanupFiles(dumpBinaryNew);
    }

    public void cleanup() throws Throwable {
        // The read-write transaction keeps other transactions out while the journal is swapped and
        // the dump is written; it is closed in finally even when the dump fails.
        TransactionRW transaction = engine.openTransactionRW();
        try {
            transaction.read(new ReadAction<Void>() {
                @Override
                public Void read(Storage storage) {
                    // The journal is closed first so no action is logged into a file the dump step
                    // deletes. startJournal then opens a fresh, empty journal, or goes on with the
                    // old one when the dump failed.
                    journal.close();
                    try {
                        dumpCurrent(storage);
                        // compressStrings runs only after a successful dump. A failure in either
                        // step still reaches the finally block, so a journal is always reopened.
                        storage.compressStrings();
                    } finally {
                        startJournal(true);
                    }
                    return null;
                }
            });
        } finally {
            transaction.close(false);
        }
    }

    /**
     * Returns false if stopping the cleaner, closing the journal or writing the final dump fails.
     * The lock is released and its file removed in every case.
     */
    public boolean close(Storage storage) {
        boolean ret = true;
        try {
            cleaner.close();
            journal.close(); // at first, no writes
            // After this final dump, cleanupFiles has removed the journal, so the next start loads
            // only the dump.
            dumpCurrent(storage);
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "closing error", e);
            ret = false;
        } finally {
            try {
                lockLock.release();
                lockFile.close();
                File file = new File(dir, LOCK);
                if (!file.delete()) {
                    file.deleteOnExit();
                }
            } catch (IOException e) {
                logger.log(Level.SEVERE, "unlock error", e);
            }
        }
        return ret;
    }

}
