/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.swing.component;

import javax.swing.JTextArea;

/**
 * A text area that shows text and cannot be edited.
 */
public class PreviewArea extends JTextArea {
    public PreviewArea(String text) {
        super(text);
        setEditable(false);
    }
}
