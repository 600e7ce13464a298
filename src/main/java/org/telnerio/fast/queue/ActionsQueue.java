/*
 * Runs write actions through a QueueProcessor on one worker thread, started in the constructor.
 * The worker waits for one action, processes whatever else is already queued, then flushes once
 * per batch. close queues a CloseAction behind pending actions and joins the worker, which then
 * flushes, closes the processor and exits.
 */
package org.telnerio.fast.queue;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telnerio.fast.action.Check;
import org.telnerio.fast.action.CloseAction;
import org.telnerio.fast.action.WriteAction;

public class ActionsQueue {

    private static Logger logger = Logger.getLogger(ActionsQueue.class.getName());
    /**
     * Unbounded queue, so producers never block when adding.
     */
    private final BlockingQueue<WriteAction> actions = new LinkedBlockingQueue<WriteAction>();
    private final Thread thread;
    /**
     * Общее количество исполненных изменений.
     */
    private volatile int totalActions = 0;

    public ActionsQueue(final QueueProcessor processor, final String name) {
        thread = new Thread(name) {
            @Override
            public void run() {
                try {
                    while (true) {
                        try {
                            WriteAction action = getBlocking();
                            // Draining without blocking groups queued actions. For example, three
                            // waiting actions are processed and then flushed once.
                            do {
                                processor.process(action);
                                // Counted only after process returns. If it throws, the rest of
                                // that batch stays queued and is taken in the next pass, without a
                                // flush.
                                totalActions++;
                                action = getNonBlocking();
                            } while (action != null);
                            processor.flush();
                        }
                        catch (InterruptedException e) {
                            // close requested
                            processor.flush();
                            processor.close();
                            return;
                        }
                        catch (Throwable e) {
                            // A failed batch is logged, and the thread goes on with the next one,
                            // so later actions still reach the processor.
                            logger.log(Level.SEVERE, name, e);
                        }
                    }
                }
                catch (Exception e) {
                    // Reached if flush or close throws during shutdown. The worker then ends after
                    // logging, and close may not have been called.
                    logger.log(Level.SEVERE, name, e);
                }
            }
        };
        thread.start();
    }

    public int getTotalActions() {
        return totalActions;
    }

    public final void putActions(Collection<WriteAction> acts) {
        actions.addAll(acts);
    }

    public void putCheckActions() {
        actions.add(new Check());
    }

    final void putAction(WriteAction action) throws InterruptedException {
        actions.put(action);
    }

    final WriteAction getAction(boolean blocking) throws InterruptedException {
        final WriteAction action;
        if (blocking)
            action = actions.take();
        else
            action = actions.poll();
        // CloseAction is mapped to InterruptedException so a close request and a real interrupt of
        // take leave the loop the same way. Actions queued after it are never processed.
        if (action instanceof CloseAction)
            throw new InterruptedException();
        return action;
    }

    final WriteAction getBlocking() throws InterruptedException {
        return getAction(true);
    }

    final WriteAction getNonBlocking() throws InterruptedException {
        return getAction(false);
    }

    public final void close() {
        try {
            putAction(new CloseAction());
            // Waits until the worker has processed everything queued before the CloseAction and
            // has closed the processor.
            thread.join();
        }
        catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

}
