/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.swing.component;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A panel that lays its children out in one row.
 */
public class HorizontalPanel extends JPanel {
    public HorizontalPanel() {
        setLayout(new BoxLayout(this, BoxLayout.LINE_AXIS));
    }
}
