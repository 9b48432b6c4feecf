/*
 * Polls every 50 ms on a Swing timer for dialogs that are showing. Each one has its text recorded,
 * is handed to the handler and is then disposed if still shown. Throwables from the handler are
 * collected and not thrown on the event thread. stop ends the polling and either rethrows the
 * first failure or returns the texts. The static helpers walk component trees: text gathers
 * labels, string messages and table cells, find looks a component up by name, and findAction
 * climbs from a named table to the nearest tool bar.
 */
package com.solrolin.epbtls.framework;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.Timer;

/**
 * Drives the modal dialogs an action shows: each dialog that shows is handed to the handler and
 * then closed; what the handler throws is kept.
 */
public final class Dialogs {

    /**
     * Both lists are written only by the timer's action; stop reads them after stopping the timer.
     */
    private final List<String> texts = new ArrayList<>();
    private final List<Throwable> failures = new ArrayList<>();
    private final Timer timer = new Timer(50, null);

    public Dialogs(final Consumer<JDialog> handler) {
        timer.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog) {
                    // The text is taken before the handler runs, so it shows the dialog as it
                    // first appeared.
                    texts.add(text((JDialog) window));
                    try {
                        handler.accept((JDialog) window);
                    } catch (Throwable throwable) {
                        failures.add(throwable);
                    }
                    // Disposing a dialog the handler left open stops it from being seen again on
                    // the next tick, which keeps the texts to one entry per dialog.
                    if (window.isShowing()) {
                        window.dispose();
                    }
                }
            }
        });
        timer.start();
    }

    /**
     * Closes every dialog that shows.
     */
    public Dialogs() {
        this(dialog -> {
        });
    }

    /**
     * The texts of the dialogs that showed, one per dialog, and throws what a handler threw.
     */
    public List<String> stop() throws Throwable {
        timer.stop();
        if (!failures.isEmpty()) {
            // Only the first failure is thrown, and the texts are not returned then.
            throw failures.get(0);
        }
        return texts;
    }

    /**
     * The labels, messages and table cells of the component, joined by " | ".
     */
    public static String text(Component component) {
        StringBuilder builder = new StringBuilder();
        collect(component, builder);
        return builder.toString();
    }

    private static void collect(Component component, StringBuilder builder) {
        // A message that is not a String adds nothing here, but its components are still walked
        // below.
        if (component instanceof JOptionPane && ((JOptionPane) component).getMessage() instanceof String) {
            builder.append(((JOptionPane) component).getMessage()).append(" | ");
        } else if (component instanceof JLabel) {
            builder.append(((JLabel) component).getText()).append(" | ");
        } else if (component instanceof JTable) {
            JTable table = (JTable) component;
            for (int row = 0; row < table.getRowCount(); row++) {
                for (int column = 0; column < table.getColumnCount(); column++) {
                    // Cells go in row by row, and a null cell appears as "null"; a 2x2 table adds
                    // four entries.
                    builder.append(table.getValueAt(row, column)).append(" | ");
                }
            }
        }
        // Buttons are not walked into. Every entry ends in " | ", so a label "Name" followed by a
        // one-cell table holding A gives "Name | A | ".
        if (component instanceof Container && !(component instanceof AbstractButton)) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, builder);
            }
        }
    }

    /**
     * The action of the name on the tool bar of the block whose table is named tableName.
     */
    public static javax.swing.Action findAction(Container view, String tableName, String actionName) {
        // Climbs from the table's parent upward; the first ancestor with a JToolBar child decides.
        for (Container panel = find(view, tableName).getParent(); panel != null; panel = panel.getParent()) {
            for (Component child : panel.getComponents()) {
                if (child instanceof javax.swing.JToolBar) {
                    for (Component button : ((javax.swing.JToolBar) child).getComponents()) {
                        if (button instanceof AbstractButton && ((AbstractButton) button).getAction() != null
                                && actionName.equals(((AbstractButton) button).getAction().getValue(javax.swing.Action.NAME))) {
                            return ((AbstractButton) button).getAction();
                        }
                    }
                    // Only that first tool bar is searched; panels further up are not tried.
                    throw new AssertionError("no action " + actionName + " for " + tableName);
                }
            }
        }
        throw new AssertionError("no tool bar for " + tableName);
    }

    /**
     * The component of the name inside the container, or null.
     */
    public static Component find(Container container, String name) {
        for (Component child : container.getComponents()) {
            // Depth-first, and the container passed in is not checked itself; a child without a
            // name never matches.
            if (name.equals(child.getName())) {
                return child;
            }
            if (child instanceof Container) {
                Component found = find((Container) child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
