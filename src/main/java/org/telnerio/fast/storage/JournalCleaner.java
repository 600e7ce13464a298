/*
 * A background thread that wakes every 600000 ms (ten minutes), logs the journal queue's total
 * action count, and calls DiskWorker.cleanup once that count exceeds 2000000.
 */
package org.telnerio.fast.storage;

import java.util.logging.Level;
import java.util.logging.Logger;

class JournalCleaner extends Thread {

    private static final Logger logger = Logger.getLogger(JournalCleaner.class.getName());

    private final DiskWorker disk;

    private static final int SLEEP_TIME_MS = 600000;

    private static final int TOO_MANY_ACTIONS_NUMBER = 2000000;

    public JournalCleaner(DiskWorker disk) {
        super("journal cleaner");
        this.disk = disk;
    }

    @Override
    public void run() {
        try {
            // An interrupt during sleep ends the loop silently; any other failure, such as a
            // failing cleanup, is logged and also ends the thread, so no later compaction runs.
            while (true) {
                Thread.sleep(SLEEP_TIME_MS);
                int totalActions = disk.journal.getTotalActions();
                logger.info("Total journal actions: " + String.valueOf(totalActions));
                if (totalActions > TOO_MANY_ACTIONS_NUMBER) {
                    logger.info("cleaning");
                    disk.cleanup();
                }
            }
        } catch (InterruptedException e) {
            // do nothing
        } catch (Throwable e) {
            logger.log(Level.SEVERE, "closing error", e);
        }

    }

    /**
     * join waits for the thread to finish, so once close returns no cleanup is in progress.
     */
    public void close() throws InterruptedException {
        interrupt();
        join();
    }
}
