/*
 * Replays a stored action log into storage one transaction at a time, applying only transactions
 * that end with a Check action. loadActions reads records until the file ends or a record fails,
 * builds each action through reflection, and stops at the first transaction that has no closing
 * Check. It returns how many non-Check actions it read.
 */
package org.telnerio.fast.storage;

import com.teacode.file.buffer.ReadBuffer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.telnerio.fast.action.Check;
import org.telnerio.fast.action.WriteAction;

/**
 * Replays an action log into storage. Each record holds the action class name in compact ASCII, an
 * argument count byte and that many strings. The action is built through its String[] constructor
 * in org.telnerio.fast.action.
 */
class BinaryLogLoader {
    private static final Logger logger = Logger.getLogger(BinaryLogLoader.class.getName());
    /**
     * Constructors are cached by action name in a static map shared by every loader, so each class
     * is looked up once.
     */
    private static final Map<String, Constructor> constructorCache = new HashMap<>();
    
    private final File file;

    public BinaryLogLoader(File file) {
        this.file = file;
    }
    
    @SuppressWarnings("unchecked")
    public int loadActions(Storage storage) throws IOException {
        int actionCounter = 0;
        long startTime = System.nanoTime();
        FileChannel channel = new FileInputStream(file).getChannel();
        try {
            ReadBuffer buffer = new ReadBuffer(channel);
            List<WriteAction> transaction = new ArrayList<>();
            while (true) {
                // Each outer pass reads one transaction into the reused list.
                transaction.clear();
                int transactionActions = 0;
                try {
                    // a transaction ends with a Check action
                    do {
                        String name = buffer.getASCIICompact();
                        // The argument count is a single byte, read before the strings.
                        int len = buffer.getByte();
                        String[] data = new String[len];
                        for (int i = 0; i < len; i++) {
                            data[i] = buffer.getString();
                        }
                        Constructor constructor = constructorCache.get(name);
                        if (constructor == null) {
                            try {
                                constructor = Class.forName("org.telnerio.fast.action." + name).getConstructor(new Class[]{String[].class});
                                constructorCache.put(name, constructor);
                            } catch (ClassNotFoundException e) {
                                throw new RuntimeException("Unsupported/unknown action \"" + name + "\" (" + file + ")");
                            }
                        }
                        WriteAction action = (WriteAction)constructor.newInstance(new Object[]{data});
                        transaction.add(action);
                        // The Check stays in the list so the test below can see it, and it ends
                        // the transaction without being counted.
                        if (action instanceof Check)
                            break;
                        // Counted as read, before it is known whether this transaction will be
                        // applied.
                        actionCounter++;
                        transactionActions++;
                    } while (true);
                } catch (ReadBuffer.EOF e) {
                } catch (Exception e) {
                    logger.log(Level.SEVERE, e.getMessage(), e);
                }
                int lastIndex = transaction.size() - 1;
                // Actions before the closing Check run in order, and the Check itself is not run.
                // For example A, B, Check, C followed by end of file applies A and B, then skips C
                // with a warning of 1.
                if (lastIndex >= 0 && transaction.get(lastIndex) instanceof Check) {
                    for (int i = 0; i < lastIndex; i++) {
                        transaction.get(i).doAction(storage);
                    }
                    continue;
                }
                // An empty last transaction, the normal end of the file, stops without a warning.
                if (transactionActions != 0)
                    logger.warning("Skipped " + transactionActions + " last transaction actions.");
                break;
            }
        } finally {
            channel.close();
        }
        long endTime = System.nanoTime();
        logger.info("Loading " + file + ": " + (endTime - startTime) / 1000 / 1000 + " ms");
        return actionCounter;
    }

}
