/*
 * Appends text in its own foreground and background colours to the end of a styled text pane and
 * moves the caret there, so the pane scrolls to the newest message.
 */
package org.fenvara.telnerio.client;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

/**
 * Текст разными цветами.
 */
public class ColoredTextPane extends JTextPane {

    /**
     * Appends the text with its colours and scrolls to it.
     */
    public void addMessage(String text, Color foreground, Color background) {
        SimpleAttributeSet style = new SimpleAttributeSet();
        StyleConstants.setForeground(style, foreground);
        StyleConstants.setBackground(style, background);
        StyledDocument doc = getStyledDocument();
        try {
            // String.valueOf turns a null text into the word null, so nothing fails on null.
            doc.insertString(doc.getLength(), String.valueOf(text), style);
        } catch (BadLocationException e) {
            // Wrapped as unchecked so callers need no try block.
            throw new IllegalStateException(e);
        }
        setCaretPosition(doc.getLength());
    }
}
