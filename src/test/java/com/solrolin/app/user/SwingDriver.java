package com.solrolin.app.user;

import com.bririren.persistence.LocalPersistence;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.Timer;

/**
 * Finds the actions an application installed in its view, answers the modal dialogs they open,
 * and reads the database, for the tests of USER, USERNOADMIN and WABATEMPLATE.
 */
public final class SwingDriver {

    /**
     * The actions of the class on the buttons under the component, in the order they were added.
     */
    public static <T extends Action> List<T> findActions(Component component, Class<T> actionClass) {
        List<T> actions = new ArrayList<>();
        if (component instanceof AbstractButton && actionClass.isInstance(((AbstractButton) component).getAction())) {
            actions.add(actionClass.cast(((AbstractButton) component).getAction()));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                actions.addAll(findActions(child, actionClass));
            }
        }
        return actions;
    }

    /**
     * Runs the handler once for each modal dialog that shows until the returned timer is stopped;
     * the handler is to close it.
     */
    public static Timer answerDialogs(Consumer<Dialog> handler) {
        List<Window> answered = new ArrayList<>();
        Timer timer = new Timer(100, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof Dialog && window.isShowing() && !answered.contains(window)) {
                    answered.add(window);
                    handler.accept((Dialog) window);
                }
            }
        });
        timer.start();
        return timer;
    }

    /**
     * The message of the option pane the dialog shows, or null.
     */
    public static Object getMessage(Dialog dialog) {
        List<JOptionPane> panes = find(dialog, JOptionPane.class);
        return panes.isEmpty() ? null : panes.get(0).getMessage();
    }

    public static <T> List<T> find(Component component, Class<T> componentClass) {
        List<T> found = new ArrayList<>();
        if (componentClass.isInstance(component)) {
            found.add(componentClass.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                found.addAll(find(child, componentClass));
            }
        }
        return found;
    }

    /**
     * The first column of the first row of the query, or null.
     */
    public static Object query(String sql, Object... parameters) throws Exception {
        try (Connection connection = LocalPersistence.getNewConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getObject(1) : null;
            }
        }
    }

    public static int update(String sql, Object... parameters) throws Exception {
        try (Connection connection = LocalPersistence.getNewConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            return statement.executeUpdate();
        }
    }

    private SwingDriver() {
    }
}
