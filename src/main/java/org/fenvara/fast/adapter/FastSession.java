package org.fenvara.fast.adapter;

import java.io.File;

import org.telnerio.box.box2model.BoxSession;
import org.telnerio.fast.box.FastBox;

/**
 * Class {@code FastSession} store all changes directly in a content
 *
 * @see BoxSession
 * @see FastBox
 */
public class FastSession extends BoxSession {
    /**
     * Builds the session on a FastBox created with no arguments, so no directory is given.
     */
    public FastSession() {
        super(new FastBox());
    }

    /**
     * Builds the session on a FastBox for the given directory. The second argument is always
     * passed as false.
     */
    public FastSession(File dir) {
        super(new FastBox(dir, false));
    }
}
