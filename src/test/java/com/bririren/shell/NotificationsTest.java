/*
 * Tests the notification poller and the notification view against rows inserted in setUp: one
 * alert, one note in EP_DASHBOARD and one bulletin, all for ADMIN or org 01. The poller runs a
 * cycle when started, and the view lists what it finds, with tab counts in the labels when the
 * NOTIFYCOUNT setting is Y. Tests wait a fixed time for each cycle, then inspect or drive the view
 * on the event thread. tearDown closes the window and deletes every row keyed above 9800, plus the
 * NOTIFYCOUNT setting.
 */
package com.bririren.shell;

import static com.bririren.shell.ShellTestSupport.*;
import static org.junit.Assert.*;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Notification;
import com.bririren.framework.NotificationCenter;
import com.bririren.pst.entity.EpAlert;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The notifications: the poller reads mail, alerts, notes and bulletins per the NOTIFY settings,
 * the views count them, and the notification view resolves, marks, clears and removes them.
 */
public class NotificationsTest {

    private final List<Boolean> resets = new ArrayList<>();
    /**
     * Set by each test so tearDown can close the window it opened.
     */
    private MainView mainView;

    @Before
    public void setUp() throws Exception {
        useDatabase();
        sql("INSERT INTO EP_ALERT (REC_KEY, USER_ID, SITE_NUM, SUBJECT, MESSAGE, ALTER_DATE) VALUES (9811, 'ADMIN', 1, 'Stock low', 'Order more', SYSDATE)");
        sql("INSERT INTO EP_DASHBOARD (REC_KEY, USER_ID, DASHBOARD_TYPE, SUBJECT, MESSAGE, CREATE_DATE) VALUES (9812, 'ADMIN', 'A', 'Meeting', 'At ten', SYSDATE)");
        sql("INSERT INTO BULLETIN (REC_KEY, ORG_ID, SUBJECT, MSG, STATUS_FLG) VALUES (9813, '01', 'Holiday', 'Closed on Monday', 'A')");
    }

    @After
    public void tearDown() throws Exception {
        closeMainView(mainView);
        sql("DELETE FROM EP_ALERT WHERE REC_KEY > 9800");
        sql("DELETE FROM EP_DASHBOARD WHERE REC_KEY > 9800");
        sql("DELETE FROM BULLETIN WHERE REC_KEY > 9800");
        sql("DELETE FROM EP_MAIL WHERE REC_KEY > 9800");
        sql("DELETE FROM EP_APP_SETTING WHERE SETTING_ID = 'NOTIFYCOUNT'");
    }

    /**
     * Starts the poller afresh, which runs a cycle at once.
     */
    private static void nextCycle() throws Exception {
        // The restart uses a SHELL home for org and location 01 and user ADMIN; the 700 ms wait
        // lets that first cycle finish before the view is checked.
        NotificationCenterRefreshThread.restartNotificationCenterRefreshThread(new ApplicationHome("SHELL", null, "01", "01", "ADMIN"));
        settle(700);
    }

    /**
     * Matches the whole label text, so Notifications and Notifications (4) are told apart.
     */
    private static boolean shows(java.awt.Container root, String text) {
        return find(root, JLabel.class, l -> text.equals(l.getText())) != null;
    }

    @Test
    public void pollingPushesEachKindAndTheViewsCountThem() throws Exception {
        // One unread mail for ADMIN, and NOTIFYCOUNT Y so the labels carry counts.
        sql("INSERT INTO EP_MAIL (REC_KEY, TO_USER_ID, STATUS_FLG) VALUES (9814, 'ADMIN', 'N')");
        sql("INSERT INTO EP_APP_SETTING (APP_CODE, SETTING_ID, SET_STRING) VALUES ('SHELL', 'NOTIFYCOUNT', 'Y')");
        mainView = showMainView(resets);
        settle(700);
        final NotificationView notificationView = find(mainView, NotificationView.class, v -> true);
        edt(() -> {
            assertTrue(notificationView.isVisible());
            // Worked count: the Alerts tab holds the alert and the unread-mail line, 2, plus 1
            // note and 1 bulletin, gives 4.
            assertTrue(shows(mainView, "Notifications (4)"));
            assertTrue(shows(notificationView, "Alerts (2)"));
            assertTrue(shows(notificationView, "Notes (1)"));
            assertTrue(shows(notificationView, "Bulletins (1)"));

            // the same alert again is not listed twice; the home tab counts the push
            final EpAlert epAlert = new EpAlert();
            epAlert.setRecKey(new BigDecimal(9811));
            // Pushing an alert with the listed alert's key leaves the Alerts count at 2.
            NotificationCenter.getInstance().pushNotification(new Notification("Order more", "Stock low", 1, epAlert));
            // The two plain messages land on the Messages tab, whose count of 2 the main label now
            // shows.
            NotificationCenter.getInstance().pushNotification(new Notification("Hello", "Hi", 0, null), new Notification("Hello", "Hi", 0, null));
            assertTrue(shows(notificationView, "Alerts (2)"));
            assertTrue(shows(notificationView, "Messages (2)"));
            assertTrue(shows(mainView, "Notifications (2)"));
        });
        // a note listed for the first time gets its popup date on the server and here
        assertNotNull(value("SELECT POPUP_DATE FROM EP_DASHBOARD WHERE REC_KEY = 9812"));

        // the next cycle's count replaces the listed one
        sql("INSERT INTO EP_MAIL (REC_KEY, TO_USER_ID, STATUS_FLG) VALUES (9815, 'ADMIN', 'N'), (9816, 'ADMIN', 'N')");
        nextCycle();
        final JTable table = find(notificationView, JTable.class, t -> true);
        edt(() -> {
            find(notificationView, ToggleView.class, v -> true).setSelectedIndex(1);
            // Row 1 of the Alerts tab holds the mail line, its count now 3, in place of a second
            // line.
            assertEquals("Unread e-mails: 3", ((Notification) table.getValueAt(1, 0)).getMessage());
        });
    }

    @Test
    public void notificationViewMarksClearsAndRemoves() throws Exception {
        mainView = showMainView(resets);
        settle(700);
        final NotificationView notificationView = find(mainView, NotificationView.class, v -> true);
        final ToggleView tabs = find(notificationView, ToggleView.class, v -> true);
        final JTable table = find(notificationView, JTable.class, t -> true);
        final String[] messages = new String[2];
        edt(() -> {
            tabs.setSelectedIndex(1);
            onDialogs(d -> {
                messages[0] = message(d);
                d.dispose();
            });
            // Deleting the still unresolved alert is refused with the message checked after edt
            // returns.
            table.getSelectionModel().setSelectionInterval(0, 0);
            table.getActionMap().get("delete").actionPerformed(null);

            // The YES handler confirms Mark all as resolved, which stamps the alert's ACK_DATE.
            onDialogs(d -> answer(d, JOptionPane.YES_OPTION));
            popup(table, 0, "Mark all as resolved");

            tabs.setSelectedIndex(2);
            // The note is resolved, then Clear resolved notifications, confirmed YES, deletes its
            // EP_DASHBOARD row, so the Notes label loses its count.
            popup(table, 0, "Mark as resolved");
            onDialogs(d -> answer(d, JOptionPane.YES_OPTION));
            popup(table, 0, "Clear resolved notifications");
            assertTrue(shows(notificationView, "Notes"));

            tabs.setSelectedIndex(3);
            // Resolving the bulletin sets its STATUS_FLG to B, yet deleting it is still refused.
            popup(table, 0, "Mark as resolved");
            onDialogs(d -> {
                messages[1] = message(d);
                d.dispose();
            });
            table.getSelectionModel().setSelectionInterval(0, 0);
            table.getActionMap().get("delete").actionPerformed(null);
        });
        assertEquals("An unresolved notification cannot be removed.", messages[0]);
        assertNotNull(value("SELECT ACK_DATE FROM EP_ALERT WHERE REC_KEY = 9811"));
        assertNull(value("SELECT REC_KEY FROM EP_DASHBOARD WHERE REC_KEY = 9812"));
        assertEquals("B", value("SELECT STATUS_FLG FROM BULLETIN WHERE REC_KEY = 9813"));
        assertEquals("Bulletins cannot be removed.", messages[1]);

        // all is resolved: the next cycle drops the count from the tab label
        nextCycle();
        edt(() -> assertTrue(shows(mainView, "Notifications")));
    }
}
