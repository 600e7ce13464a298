/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.swing.dialog;

import java.awt.Dimension;
import java.awt.Toolkit;

public final class DialogSize {
    private DialogSize() {
    }

    /**
     * Two thirds of the screen.
     */
    public static Dimension calcViewSize() {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        return new Dimension(screen.width * 2 / 3, screen.height * 2 / 3);
    }
}
