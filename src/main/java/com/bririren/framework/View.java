package com.bririren.framework;

import java.awt.Window;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

/**
 * The root component of an application's or a dialog's user interface.
 */
public class View extends JPanel {

    public static final KeyStroke KEY_STROKE_ENTER = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    public static final KeyStroke KEY_STROKE_ESCAPE = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);

    public void cleanup() {
    }

    /**
     * Cleans the view up and disposes the window that holds it.
     */
    protected void cleanUpAndDisposeContainer() {
        cleanup();
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.dispose();
        }
    }
}
