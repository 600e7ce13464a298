/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.swing.exception;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A modal dialog that shows an error with its stack trace.
 */
public class ErrorMessageDialog extends JDialog {
    public ErrorMessageDialog(Component parent, String title, Throwable error) {
        setTitle(title);
        setModal(true);
        StringWriter trace = new StringWriter();
        error.printStackTrace(new PrintWriter(trace));
        JTextArea text = new JTextArea(trace.toString());
        text.setEditable(false);
        JButton ok = new JButton("OK");
        ok.addActionListener(e -> dispose());
        add(new JScrollPane(text), BorderLayout.CENTER);
        add(ok, BorderLayout.SOUTH);
        setSize(600, 400);
        setLocationRelativeTo(parent);
    }
}
