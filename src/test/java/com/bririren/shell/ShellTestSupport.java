package com.bririren.shell;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.ApplicationPool;
import com.bririren.persistence.LocalPersistence;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;

/**
 * The in-memory database, the session of ADMIN at 01/01, and ways to drive the shell's windows
 * and modal dialogs from a test.
 */
final class ShellTestSupport {

    static final String URL_PREFIX = "jdbc:h2:mem:";

    static void useDatabase() {
        if (System.getProperty(LocalPersistence.URL_PROPERTY) == null) {
            System.setProperty(LocalPersistence.URL_PROPERTY, URL_PREFIX + "shell;DB_CLOSE_DELAY=-1" + LocalPersistence.URL_OPTIONS);
        }
        System.setProperty("applicationBuilderClassName", "com.solrolin.epbtls.framework.DefaultApplicationBuilder");
        EpbSharedObjects.setUserId("ADMIN");
        EpbSharedObjects.setOrgId("01");
        EpbSharedObjects.setLocId("01");
        LocalPersistence.initialize();
    }

    static int sql(String sql, Object... parameters) throws Exception {
        try (Connection connection = LocalPersistence.getNewConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            return statement.executeUpdate();
        }
    }

    static Object value(String sql, Object... parameters) throws Exception {
        try (Connection connection = LocalPersistence.getNewConnection(); PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getObject(1) : null;
            }
        }
    }

    static void edt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /**
     * Lets the EDT work off what is queued, including pushes from other threads.
     */
    static void settle(long millis) throws Exception {
        Thread.sleep(millis);
        edt(() -> { });
    }

    /**
     * Handles the next modal dialogs that come up, one handler each, in order.
     */
    @SafeVarargs
    static Timer onDialogs(Consumer<JDialog>... handlers) {
        final Deque<Consumer<JDialog>> queue = new ArrayDeque<>(java.util.Arrays.asList(handlers));
        final Set<Window> handled = new HashSet<>();
        final Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && handled.add(window)) {
                    queue.poll().accept((JDialog) window);
                    if (queue.isEmpty()) {
                        timer.stop();
                    }
                    return;
                }
            }
        });
        timer.start();
        return timer;
    }

    /**
     * The message of an option pane dialog.
     */
    static String message(JDialog dialog) {
        return String.valueOf(find(dialog, JOptionPane.class, p -> true).getMessage());
    }

    static void answer(JDialog dialog, int option) {
        find(dialog, JOptionPane.class, p -> true).setValue(option);
    }

    static void type(Container root, String name, String text) {
        find(root, JTextComponent.class, c -> name.equals(c.getName())).setText(text);
    }

    static void click(Container root, String name) {
        find(root, AbstractButton.class, c -> name.equals(c.getName())).doClick();
    }

    /**
     * Clicks the menu item of the text in whatever popup menu shows.
     */
    static void clickMenuItem(String text) {
        for (Window window : Window.getWindows()) {
            final JMenuItem item = find(window, JMenuItem.class, i -> i.isShowing() && text.equals(i.getText()));
            if (item != null) {
                item.doClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    static <T> T find(Container root, Class<T> type, Predicate<T> predicate) {
        final List<T> found = findAll(root, type, predicate);
        return found.isEmpty() ? null : found.get(0);
    }

    static <T> List<T> findAll(Container root, Class<T> type, Predicate<T> predicate) {
        final List<T> found = new ArrayList<>();
        for (Component component : root.getComponents()) {
            if (type.isInstance(component) && predicate.test(type.cast(component))) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(findAll((Container) component, type, predicate));
            }
        }
        return found;
    }

    /**
     * The main view of ADMIN in a shown frame; resets it asks for are counted in the list, true
     * for a reset that restores all preferences.
     */
    static MainView showMainView(List<Boolean> resets) throws Exception {
        final MainView[] mainView = new MainView[1];
        edt(() -> {
            final JFrame frame = new JFrame();
            EpbSharedObjects.setShellFrame(frame);
            mainView[0] = new MainView(new ApplicationHome("SHELL", EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(),
                    EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId()));
            mainView[0].setMainViewListener((view, restoreAll) -> resets.add(restoreAll));
            frame.getContentPane().add(mainView[0]);
            frame.setSize(1000, 700);
            frame.setVisible(true);
        });
        return mainView[0];
    }

    static void closeMainView(MainView mainView) throws Exception {
        edt(() -> {
            mainView.cleanup();
            ApplicationPool.cleanup();
            ShellUtility.cleanup();
            SwingUtilities.getWindowAncestor(mainView).dispose();
        });
    }

    private ShellTestSupport() {
    }
}
