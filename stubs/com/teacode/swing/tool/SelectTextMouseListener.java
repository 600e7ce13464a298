/* Replacement of outside code: com.teacode utility library (not served by any registry), written for this project. */
package com.teacode.swing.tool;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.text.JTextComponent;

/**
 * Selects the whole text of a component on a double click.
 */
public class SelectTextMouseListener extends MouseAdapter {
    private final JTextComponent component;

    private SelectTextMouseListener(JTextComponent component) {
        this.component = component;
    }

    public static void install(JTextComponent component) {
        component.addMouseListener(new SelectTextMouseListener(component));
    }

    public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2)
            component.selectAll();
    }
}
