/*
 * Shared helpers for the shell tests. useDatabase points the persistence layer at an in-memory H2
 * database and sets the session user, org and location before initializing it; sql and value each
 * run one statement on a new connection. The Swing helpers run code on the event dispatch thread,
 * find components by type and predicate in a depth-first walk, and drive menus, tables and
 * buttons. onDialogs keeps a list of polling timers that answer modal dialogs in turn, and
 * closeMainView stops them and cleans up the pools and the frame, so it belongs at the end of any
 * test that called showMainView.
 */
package com.bririren.shell;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Application;
import com.bririren.framework.ApplicationPool;
import com.bririren.pst.entity.EpApp;
import com.bririren.persistence.LocalPersistence;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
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
import javax.swing.JLabel;
import javax.swing.JTable;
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

    /**
     * H2's in-memory URL scheme; the database name and options are appended to it.
     */
    static final String URL_PREFIX = "jdbc:h2:mem:";
    /**
     * Timers started by onDialogs and not yet stopped. Each new onDialogs call stops them first,
     * so only one handler queue is live at a time.
     */
    private static final List<Timer> DIALOG_HANDLERS = new ArrayList<>();

    static void useDatabase() {
        // A URL already set beforehand wins; otherwise the shell database is used.
        // DB_CLOSE_DELAY=-1 keeps H2's in-memory data alive after its last connection closes,
        // which matters because each helper opens and closes its own connection.
        if (System.getProperty(LocalPersistence.URL_PROPERTY) == null) {
            System.setProperty(LocalPersistence.URL_PROPERTY, URL_PREFIX + "shell;DB_CLOSE_DELAY=-1" + LocalPersistence.URL_OPTIONS);
        }
        System.setProperty("applicationBuilderClassName", "com.solrolin.epbtls.framework.DefaultApplicationBuilder");
        EpbSharedObjects.setUserId("ADMIN");
        EpbSharedObjects.setOrgId("01");
        EpbSharedObjects.setLocId("01");
        LocalPersistence.initialize();
    }

    /**
     * Binds the parameters in order to the 1-based placeholders and returns the update count. Each
     * call opens and closes its own connection.
     */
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
                // Reads only the first column of the first row; an empty result gives null.
                return resultSet.next() ? resultSet.getObject(1) : null;
            }
        }
    }

    /**
     * Blocks until the runnable has run on the EDT. An exception thrown inside it comes back
     * wrapped, and calling this from the EDT itself throws an Error.
     */
    static void edt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /**
     * Lets the EDT work off what is queued, including pushes from other threads.
     */
    static void settle(long millis) throws Exception {
        // Sleeping first gives other threads time to queue their work. The empty EDT round then
        // returns only after everything queued before it has run.
        Thread.sleep(millis);
        edt(() -> { });
    }

    /**
     * Handles the next modal dialogs that come up, one handler each, in order.
     */
    @SafeVarargs
    static Timer onDialogs(Consumer<JDialog>... handlers) {
        // Handlers from an earlier call are stopped so that two queues never answer the same
        // dialog.
        stopDialogHandlers();
        final Deque<Consumer<JDialog>> queue = new ArrayDeque<>(java.util.Arrays.asList(handlers));
        // Dialogs that already got a handler, so a dialog that stays open across ticks is not
        // handled twice.
        final Set<Window> handled = new HashSet<>();
        // A Swing timer fires on the EDT every 50 ms. A modal dialog shown from the EDT keeps
        // events dispatching, so the timer still runs while the click that opened the dialog
        // waits.
        final Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                // At most one new showing dialog is handled per tick. For example, with handlers
                // YES then OK, the confirmation gets YES on one tick and the message dialog that
                // follows gets OK on a later one.
                if (window instanceof JDialog && window.isShowing() && handled.add(window)) {
                    queue.poll().accept((JDialog) window);
                    // Once every handler has been used the timer stops, so later dialogs are left
                    // alone.
                    if (queue.isEmpty()) {
                        timer.stop();
                    }
                    return;
                }
            }
        });
        timer.start();
        // Kept in the list so stopDialogHandlers can stop it if its queue is never used up.
        DIALOG_HANDLERS.add(timer);
        return timer;
    }

    static void stopDialogHandlers() {
        for (Timer timer : DIALOG_HANDLERS) {
            timer.stop();
        }
        DIALOG_HANDLERS.clear();
    }

    /**
     * The message of an option pane dialog.
     */
    static String message(JDialog dialog) {
        // Reads the first JOptionPane inside the dialog; a message that is not a string is turned
        // into text with String.valueOf.
        return String.valueOf(find(dialog, JOptionPane.class, p -> true).getMessage());
    }

    /**
     * Setting the option pane's value closes a dialog built by JOptionPane, and that value becomes
     * the option the caller sees.
     */
    static void answer(JDialog dialog, int option) {
        find(dialog, JOptionPane.class, p -> true).setValue(option);
    }

    /**
     * type and click find the component by getName. find returns null when nothing matches.
     */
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
        // Every window is searched, because a popup menu may show in its own window or inside the
        // frame. Only showing items with exactly this text count.
        for (Window window : Window.getWindows()) {
            final JMenuItem item = find(window, JMenuItem.class, i -> i.isShowing() && text.equals(i.getText()));
            if (item != null) {
                item.doClick();
                return;
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    /**
     * Returns the first match in findAll's depth-first order, or null when there is none.
     */
    static <T> T find(Container root, Class<T> type, Predicate<T> predicate) {
        final List<T> found = findAll(root, type, predicate);
        return found.isEmpty() ? null : found.get(0);
    }

    static <T> List<T> findAll(Container root, Class<T> type, Predicate<T> predicate) {
        final List<T> found = new ArrayList<>();
        for (Component component : root.getComponents()) {
            // A matching container is added before its own matches, so the results come in
            // pre-order.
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
        return showMainView(resets, 0);
    }

    /**
     * @param pauseMillis how long the EDT waits for the view's timer thread before showing it
     */
    static MainView showMainView(List<Boolean> resets, long pauseMillis) throws Exception {
        // A one-element array carries the view out of the EDT lambda.
        final MainView[] mainView = new MainView[1];
        edt(() -> {
            final JFrame frame = new JFrame();
            // The frame is registered as the shell frame before the view is built.
            EpbSharedObjects.setShellFrame(frame);
            mainView[0] = new MainView(new ApplicationHome("SHELL", EpbSharedObjects.getCharset(), EpbSharedObjects.getLocId(),
                    EpbSharedObjects.getOrgId(), EpbSharedObjects.getUserId()));
            // Each reset the view requests appends its restoreAll flag to the caller's list.
            mainView[0].setMainViewListener((view, restoreAll) -> resets.add(restoreAll));
            try {
                // Holds the EDT before the view is added and shown; the default of 0 means no
                // pause.
                Thread.sleep(pauseMillis);
            } catch (InterruptedException ex) {
                throw new IllegalStateException(ex);
            }
            frame.getContentPane().add(mainView[0]);
            frame.setSize(1000, 700);
            frame.setVisible(true);
        });
        return mainView[0];
    }

    static void closeMainView(MainView mainView) throws Exception {
        edt(() -> {
            // Pending dialog handlers are stopped first, so a timer left from this test cannot
            // answer dialogs in the next one.
            stopDialogHandlers();
            mainView.cleanup();
            ApplicationPool.cleanup();
            ShellUtility.cleanup();
            // Disposes the frame the view was added to.
            SwingUtilities.getWindowAncestor(mainView).dispose();
        });
    }

    /**
     * Returns the first pooled application whose home has this app code, or null.
     */
    static Application app(String appCode) {
        for (Application application : ApplicationPool.getInstance().getApplications()) {
            if (appCode.equals(application.getApplicationHome().getAppCode())) {
                return application;
            }
        }
        return null;
    }

    static JTable table(Container root, Class<?> parentType) {
        // Finds the first JTable that has an ancestor of parentType. getAncestorOfClass gives null
        // when there is none, and isInstance(null) is false.
        return find(root, JTable.class, t -> parentType.isInstance(javax.swing.SwingUtilities.getAncestorOfClass(parentType, t)));
    }

    static int row(JTable table, String appCode) {
        for (int i = 0; i < table.getRowCount(); i++) {
            // Column 0 holds each row's EpApp; -1 means no row has the code.
            if (appCode.equals(((EpApp) table.getValueAt(i, 0)).getAppCode())) {
                return i;
            }
        }
        return -1;
    }

    static void enter(JTable table, int row) {
        table.getSelectionModel().setSelectionInterval(row, row);
        // Selects just this row and runs the table's enter action with no event.
        table.getActionMap().get("enter").actionPerformed(null);
    }

    static void popup(JTable table, int row, String item) {
        final Rectangle cell = table.getCellRect(row, 0, true);
        // A right-button press 5 pixels inside the row's column 0 cell. The popup menu it opens is
        // where the item is clicked next.
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, 0, InputEvent.BUTTON3_DOWN_MASK,
                cell.x + 5, cell.y + 5, 1, true, MouseEvent.BUTTON3));
        clickMenuItem(item);
    }

    static void profileMenu(Container root, String item) {
        // The profile label is the showing JLabel with a 64-pixel-wide icon, and a press on it
        // opens the profile menu. A null item leaves that menu open without clicking anything.
        final JLabel label = find(root, JLabel.class, l -> l.getIcon() != null && l.getIcon().getIconWidth() == 64 && l.isShowing());
        label.dispatchEvent(new MouseEvent(label, MouseEvent.MOUSE_PRESSED, 0, 0, 5, 5, 1, false));
        if (item != null) {
            clickMenuItem(item);
        }
    }

    /**
     * Matches on the button's Action NAME, not on its text.
     */
    static AbstractButton toolbarButton(Container root, String actionName) {
        return find(root, AbstractButton.class, b -> b.getAction() != null && actionName.equals(b.getAction().getValue(javax.swing.Action.NAME)));
    }

    private ShellTestSupport() {
    }
}
