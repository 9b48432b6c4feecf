/*
 * Tests the shell's main window, each job driven through its controls on the event thread via edt.
 * The class setup inserts three apps into EP_APP and pack EPB: SHTEST opens, SHSYS is a system
 * app, and opening SHNONE shows a not-in-this-program message. showMainView opens a window per
 * test that a finally block closes. Message and input dialogs are answered by handlers registered
 * with onDialogs before the click that raises them. Tests that change the database, such as the
 * user's password, AUTOLOCK, location or alerts, restore it afterwards.
 */
package com.bririren.shell;

import static com.bririren.shell.ShellTestSupport.*;
import static org.junit.Assert.*;

import com.bririren.framework.Application;
import com.bririren.framework.ApplicationPool;
import com.bririren.framework.UISetting;
import com.bririren.pst.entity.EpApp;
import com.solrolin.app.shtest.SHTEST;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbtls.framework.OpenDocumentActionValueContext;

import java.awt.Container;
import java.awt.MouseInfo;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JSplitPane;
import javax.swing.JTable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the main window, each driven as the user does: the app menu, Recent, favourites,
 * full screen and close, lock and unlock, and the profile menu.
 */
public class MainViewJobsTest {

    /**
     * Handed to showMainView, which fills it; the lock test expects it to stay empty and the
     * location switch expects false as its first entry.
     */
    private final List<Boolean> resets = new ArrayList<>();

    @BeforeClass
    public static void setUpClass() throws Exception {
        useDatabase();
        // REC_KEY above 9900 marks the test apps so the class teardown can delete them by that
        // range; SYS_FLG is Y only for SHSYS.
        sql("INSERT INTO EP_APP (REC_KEY, APP_ID, REF_APP_ID, APP_CODE, APP_NAME, APP_TYPE, IMG_URL, INTERNAL, SYS_FLG, APP_ENABLE) VALUES "
                + "(9901, 'SHTEST', '010', 'SHTEST', 'Shell Test', 'J', 'master', 'N', 'N', 'Y'), "
                + "(9902, 'SHSYS', '010', 'SHSYS', 'Shell System', 'J', 'setting', 'N', 'Y', 'Y'), "
                + "(9903, 'SHNONE', '010', 'SHNONE', 'Shell Missing', 'J', 'master', 'N', 'N', 'Y')");
        // Copies each test app into pack EPB with the same REC_KEY, so the same range cleans it
        // up.
        sql("INSERT INTO EP_APP_PACK (REC_KEY, PACK_ID, APP_ID, REF_APP_ID, APP_CODE, APP_ENABLE) SELECT REC_KEY, 'EPB', APP_ID, REF_APP_ID, APP_CODE, 'Y' FROM EP_APP WHERE REC_KEY > 9900");
    }

    @AfterClass
    public static void tearDownClass() throws Exception {
        sql("DELETE FROM EP_APP_PACK WHERE REC_KEY > 9900");
        sql("DELETE FROM EP_APP WHERE REC_KEY > 9900");
        // The favourite tests add ADMIN rows here.
        sql("DELETE FROM EP_APP_PACK_FAV WHERE USER_ID = 'ADMIN'");
    }

    @Test
    public void openFromMenuShowsTheAppAndItsRecentRowAndTheToolbarClosesIt() throws Exception {
        final MainView mainView = showMainView(resets);
        try {
            final String[] message = new String[1];
            edt(() -> {
                final JTable appTable = table(mainView, AppView.class);
                // Entering the SHTEST row opens it: it joins the pool, its title label reads code
                // then name, its view shows and the Recent list gets one row.
                enter(appTable, row(appTable, "SHTEST"));
                assertTrue(ApplicationPool.getInstance().containsApplication("SHTEST"));
                assertNotNull(find(mainView, JLabel.class, l -> "SHTEST - Shell Test".equals(l.getText())));
                assertTrue(app("SHTEST").getApplicationView().isVisible());
                assertEquals(1, table(mainView, RecentView.class).getRowCount());

                toolbarButton(mainView, "Toggle full screen").doClick();
                toolbarButton(mainView, "Close application").doClick();
                assertFalse(ApplicationPool.getInstance().containsApplication("SHTEST"));
                // closing the last app leaves full screen
                assertEquals(325, find(mainView, JSplitPane.class, s -> true).getDividerLocation());
                assertEquals(0, table(mainView, RecentView.class).getRowCount());

                // The handler is set before entering SHNONE, whose open shows the message dialog,
                // and the message is checked after edt returns.
                onDialogs(d -> {
                    message[0] = message(d);
                    d.dispose();
                });
                enter(appTable, row(appTable, "SHNONE"));
            });
            assertEquals("Application SHNONE is not in this program", message[0]);
        } finally {
            closeMainView(mainView);
        }
    }

    @Test
    public void recentListSortsSwitchesStarsAndClosesApps() throws Exception {
        final MainView mainView = showMainView(resets);
        try {
            edt(() -> {
                // SHSYS is opened first and then two SHTEST instances, so before sorting SHSYS
                // sits in row 2 of the three.
                ApplicationPool.getInstance().openApplication("SHSYS", null, null);
                final Application first = ApplicationPool.getInstance().openApplication("SHTEST", null, null);
                final Application second = ApplicationPool.getInstance().openApplication("SHTEST", null, null);
                // Picks the toggle view whose label reads Recent and selects its index 1.
                find(mainView, ToggleView.class, v -> find(v, JLabel.class, l -> "Recent".equals(l.getText())) != null).setSelectedIndex(1);
                final JTable recentTable = table(mainView, RecentView.class);
                assertEquals("SHSYS", ((EpApp) recentTable.getValueAt(2, 0)).getAppCode());
                toolbarButton(mainView, "Sort by Type").doClick();
                // Sorting by type moves SHSYS to row 0, so rows 1 and 2 hold the two SHTEST
                // instances.
                assertEquals("SHSYS", ((EpApp) recentTable.getValueAt(0, 0)).getAppCode());

                // selecting the row of the first SHTEST shows it again
                assertTrue(second.getApplicationView().isVisible());
                // The selected row belongs to the second instance, opened last, so the other of
                // rows 1 and 2 is the first: selected row 1 gives row 2, otherwise row 1.
                final int firstRow = recentTable.getSelectedRow() == 1 ? 2 : 1;
                recentTable.getSelectionModel().setSelectionInterval(firstRow, firstRow);
                assertTrue(first.getApplicationView().isVisible());
                assertFalse(second.getApplicationView().isVisible());

                // Each favourite change made from the popup is confirmed through ShellUtility for
                // pack EPB and ADMIN.
                popup(recentTable, firstRow, "Add to favourites");
                final EpApp epApp = (EpApp) recentTable.getValueAt(firstRow, 0);
                assertTrue(ShellUtility.getInstance().isFavoriteApp("EPB", epApp, "ADMIN"));
                popup(recentTable, firstRow, "Remove from favourites");
                assertFalse(ShellUtility.getInstance().isFavoriteApp("EPB", epApp, "ADMIN"));

                // Go to settings tries to open SYSSET, which is not among the apps here, so its
                // message dialog is answered and disposed.
                onDialogs(d -> {
                    assertEquals("Application SYSSET is not in this program", message(d));
                    d.dispose();
                });
                popup(recentTable, firstRow, "Go to settings");

                popup(recentTable, firstRow, "Close application");
                // Closing the first instance removes its row, leaving two of the three.
                assertEquals(2, recentTable.getRowCount());
                assertFalse(ApplicationPool.getInstance().getApplications().contains(first));

                // an instance opened after closing the first does not take the second's card
                ApplicationPool.getInstance().openApplication("SHTEST", null, null);
                ApplicationPool.getInstance().activateApplication(second);
                assertTrue(second.getApplicationView().isVisible());
            });
        } finally {
            closeMainView(mainView);
        }
    }

    /**
     * Starring twice keeps one row; the answer follows each change; without a pack nothing is a
     * favourite.
     */
    @Test
    public void favouriteToggling() throws Exception {
        // A bare EpApp carrying only its app ID is enough for the favourite lookup.
        final EpApp epApp = new EpApp();
        epApp.setAppId("SHTEST");
        final ShellUtility shellUtility = ShellUtility.getInstance();
        assertFalse(shellUtility.isFavoriteApp("EPB", epApp, "ADMIN"));
        assertTrue(shellUtility.updateFavorite("EPB", "SHTEST", "ADMIN", true));
        // Adding the same favourite again still returns true and keeps a single row, as the count
        // confirms.
        assertTrue(shellUtility.updateFavorite("EPB", "SHTEST", "ADMIN", true));
        assertEquals(1, ((Number) value("SELECT COUNT(*) FROM EP_APP_PACK_FAV WHERE APP_ID = 'SHTEST'")).intValue());
        assertTrue(shellUtility.isFavoriteApp("EPB", epApp, "ADMIN"));
        // An empty pack ID makes any app a non-favourite.
        assertFalse(shellUtility.isFavoriteApp("", epApp, "ADMIN"));
        assertTrue(shellUtility.updateFavorite("EPB", "SHTEST", "ADMIN", false));
        assertFalse(shellUtility.isFavoriteApp("EPB", epApp, "ADMIN"));
    }

    @Test
    public void fullScreenTogglesAndASystemAppCannotBeClosed() throws Exception {
        final MainView mainView = showMainView(resets);
        try {
            edt(() -> {
                // system apps open in the background at start
                final Application system = app("SHSYS");
                assertNotNull(system);
                ApplicationPool.getInstance().activateApplication(system);
                // A system app cannot be closed, so the toolbar close button is disabled while
                // SHSYS is active.
                assertFalse(toolbarButton(mainView, "Close application").isEnabled());
                final JSplitPane splitPane = find(mainView, JSplitPane.class, s -> true);
                toolbarButton(mainView, "Toggle full screen").doClick();
                // Full screen moves the divider to 0; toggling again brings back 325.
                assertEquals(0, splitPane.getDividerLocation());
                toolbarButton(mainView, "Toggle full screen").doClick();
                assertEquals(325, splitPane.getDividerLocation());
            });
        } finally {
            closeMainView(mainView);
        }
    }

    @Test
    public void lockRefusesAWrongPasswordAndUnlocksWithTheUsersOneOrARelogin() throws Exception {
        final MainView mainView = showMainView(resets);
        try {
            edt(() -> {
                // Locking swaps the split pane for a LockView, so no split pane is found until
                // unlock.
                profileMenu(mainView, "Lock screen");
                final LockView lockView = find(mainView, LockView.class, v -> true);
                assertNull(find(mainView, JSplitPane.class, s -> true));
                find(lockView, JPasswordField.class, f -> true).setText("nimda");
                toolbarButton(lockView, "Login").doClick();
                // The wrong password keeps the lock view and shows the error label.
                assertNotNull(find(lockView, JLabel.class, l -> "Incorrect user or password".equals(l.getText())));
                find(lockView, JPasswordField.class, f -> true).setText("admin");
                toolbarButton(lockView, "Login").doClick();
                assertNotNull(find(mainView, JSplitPane.class, s -> true));

                profileMenu(mainView, "Lock screen");
                // The second lock is ended by the relogin path, whose login dialog this handler
                // answers with ADMIN's password.
                onDialogs(d -> {
                    type(d, "passwordField", "admin");
                    click(d, "loginButton");
                });
                profileMenu(find(mainView, LockView.class, v -> true), null);
                assertNotNull(find(mainView, JSplitPane.class, s -> true));
            });
            // Neither way of unlocking adds an entry to resets.
            assertTrue(resets.isEmpty());
        } finally {
            closeMainView(mainView);
        }
    }

    /**
     * AUTOLOCK is read in minutes with a floor of 180 seconds; the screen locks once the pointer
     * has not moved for longer than that.
     */
    @Test
    public void autoLockAfterTheIdleInterval() throws Exception {
        try {
            // Worked values: AUTOLOCK 5 is 300 seconds, so 301 idle seconds lock and 200 do not;
            // AUTOLOCK 1 is 60 seconds, raised to the 180-second floor, so 120 do not lock and 190
            // do.
            assertEquals(true, lockedAfterIdle("5", 301));
            assertEquals(false, lockedAfterIdle("5", 200));
            assertEquals(false, lockedAfterIdle("1", 120));
            assertEquals(true, lockedAfterIdle("1", 190));
        } finally {
            // Puts AUTOLOCK back to 30 whatever the outcome.
            sql("UPDATE EP_SYS_SETTING SET SET_STRING = '30' WHERE SETTING_ID = 'AUTOLOCK'");
        }
    }

    private boolean lockedAfterIdle(String autolock, int idleSeconds) throws Exception {
        sql("UPDATE EP_SYS_SETTING SET SET_STRING = ? WHERE SETTING_ID = 'AUTOLOCK'", autolock);
        // The last pointer position is set to the current one so the pointer counts as unmoved,
        // and the last move time is set idleSeconds in the past.
        UISetting.setLastMousePoint(MouseInfo.getPointerInfo().getLocation());
        UISetting.setLastMouseTime(new Date(System.currentTimeMillis() - idleSeconds * 1000L));
        final MainView mainView = showMainView(resets, 600);
        try {
            settle(100);
            // After the wait, a LockView present in the window means the screen locked.
            return find(mainView, LockView.class, v -> true) != null;
        } finally {
            closeMainView(mainView);
            // Clears the recorded position so later windows do not inherit it.
            UISetting.setLastMousePoint(null);
        }
    }

    @Test
    public void profileMenuSwitchesLocationChangesPasswordAndEmailAccount() throws Exception {
        final MainView mainView = showMainView(resets);
        try {
            final String[] message = new String[1];
            edt(() -> {
                // Answers the Switch location dialog by picking the combo box's index 1, which the
                // asserts show is location 02.
                onDialogs(d -> {
                    final JComboBox<?> comboBox = find(d, JComboBox.class, c -> true);
                    comboBox.setSelectedIndex(1);
                    click(d, "okButton");
                });
                profileMenu(mainView, "Switch location");
                // The first OK with a wrong old password shows an error and keeps the dialog open;
                // the second, with the right one, saves pw2.
                onDialogs(d -> {
                    type(d, "oldPasswordField", "wrong");
                    type(d, "newPasswordField", "pw2");
                    type(d, "confirmPasswordField", "pw2");
                    click(d, "okButton");
                    message[0] = find(d, JLabel.class, l -> "messageLabel".equals(l.getName())).getText();
                    type(d, "oldPasswordField", "admin");
                    click(d, "okButton");
                });
                profileMenu(mainView, "Change password");
                onDialogs(d -> {
                    type(d, "emailAddrField", "admin@shop.test");
                    click(d, "okButton");
                });
                profileMenu(mainView, "Change e-mail account");
            });
            assertEquals("02", EpbSharedObjects.getLocId());
            // The location switch is the one job here that adds to resets, and it adds false.
            assertEquals(false, resets.get(0));
            assertEquals("The old password is not correct", message[0]);
            assertEquals(EpbApplicationUtility.getEncodedPassword("pw2"), value("SELECT USER_PWD FROM EP_USER WHERE USER_ID = 'ADMIN'"));
            assertEquals("admin@shop.test", value("SELECT EMAIL_ADDR FROM EP_USER WHERE USER_ID = 'ADMIN'"));
        } finally {
            closeMainView(mainView);
            // Puts ADMIN back at location 01 with the password admin for the other tests.
            EpbSharedObjects.setLocId("01");
            sql("UPDATE EP_USER SET USER_PWD = ? WHERE USER_ID = 'ADMIN'", EpbApplicationUtility.getEncodedPassword("admin"));
        }
    }

    @Test
    public void aNotificationOpensTheSourceDocument() throws Exception {
        // An alert for ADMIN that points at a SHTEST document in org 01 and location 01 with
        // source key 42.
        sql("INSERT INTO EP_ALERT (REC_KEY, USER_ID, SITE_NUM, SUBJECT, MESSAGE, SRC_APP_CODE, SRC_ORG_ID, SRC_LOC_ID, SRC_REC_KEY, ALTER_DATE) "
                + "VALUES (9801, 'ADMIN', 1, 'Check', 'Please check', 'SHTEST', '01', '01', '42', SYSDATE)");
        final MainView mainView = showMainView(resets);
        try {
            // Gives the poller time to list the alert before the view is searched.
            settle(500);
            edt(() -> {
                final NotificationView notificationView = find(mainView, NotificationView.class, v -> true);
                find(notificationView, ToggleView.class, v -> true).setSelectedIndex(1);
                // Entering the alert's row opens SHTEST with an OpenDocumentActionValueContext and
                // stamps the alert's ACK_DATE.
                enter(find(notificationView, JTable.class, t -> true), 0);
            });
            final OpenDocumentActionValueContext context = (OpenDocumentActionValueContext) ((SHTEST) app("SHTEST")).handedValueContext;
            // The source key, stored as text, arrives as the BigDecimal 42 under recKey.
            assertEquals(new BigDecimal(42), context.getContextValue("recKey"));
            assertNotNull(value("SELECT ACK_DATE FROM EP_ALERT WHERE REC_KEY = 9801"));
        } finally {
            closeMainView(mainView);
            sql("DELETE FROM EP_ALERT WHERE REC_KEY = 9801");
        }
    }
}
