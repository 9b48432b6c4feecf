/*
 * Polls every 100 ms on a Swing timer, on the event dispatch thread, for dialogs that are showing.
 * An option pane found anywhere inside a dialog gets the answer as its value, which closes a pane
 * made by the JOptionPane show methods, and its message is recorded. Polling goes on until close.
 */
package com.solrolin.epbfrw;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Answers the modal dialogs of a test: an option pane gets the given answer and its message is
 * kept; any other dialog goes to the handler.
 */
public final class DialogAnswerer implements AutoCloseable {

    /**
     * A copy-on-write list, so the test thread can read it while the timer adds to it.
     */
    public final List<String> messages = new CopyOnWriteArrayList<String>();
    private final Timer timer;

    public DialogAnswerer(final int answer, final Consumer<JDialog> handler) {
        // A dialog without an option pane that stays open is handed to the handler again on every
        // tick.
        timer = new Timer(100, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    JOptionPane optionPane = findOptionPane((JDialog) window);
                    if (optionPane != null) {
                        Object message = optionPane.getMessage();
                        // For an array message only the first element is kept, and a null message
                        // is recorded as "null".
                        messages.add(String.valueOf(message instanceof Object[] ? ((Object[]) message)[0] : message));
                        optionPane.setValue(Integer.valueOf(answer));
                    } else if (handler != null) {
                        handler.accept((JDialog) window);
                    }
                }
            }
        });
        timer.start();
    }

    /**
     * Depth-first, so the first option pane in component order is returned.
     */
    private static JOptionPane findOptionPane(Container container) {
        for (Component component : container.getComponents()) {
            if (component instanceof JOptionPane) {
                return (JOptionPane) component;
            }
            if (component instanceof Container) {
                JOptionPane optionPane = findOptionPane((Container) component);
                if (optionPane != null) {
                    return optionPane;
                }
            }
        }
        return null;
    }

    @Override
    public void close() {
        timer.stop();
    }
}
