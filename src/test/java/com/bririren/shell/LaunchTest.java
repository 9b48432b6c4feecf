/*
 * Drives LaunchUtility's start-up steps against the test database: setupSystem, loginSystem
 * through its login and password dialogs, and saving the last user and location. Each dialog is
 * answered by a handler registered with onDialogs before the call that shows it. setupSystem takes
 * a file lock that tearDown releases, so one test's lock does not refuse the next test's setup. A
 * test that switches to another database URL is undone in tearDown: the other database is shut
 * down and the shared URL restored. The user-state tests change MARY's rows and restore them in a
 * finally block.
 */
package com.bririren.shell;

import static com.bririren.shell.ShellTestSupport.*;
import static org.junit.Assert.*;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.EpUser;
import com.solrolin.app.user.EpUserDefaultsApplier;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.io.File;
import java.nio.file.Files;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Start-up: system setup on a fresh database, the login dialog, the file lock and the last user
 * and location kept for the next start.
 */
public class LaunchTest {

    /**
     * The shared database URL, saved so tearDown can tell whether a test switched to another one.
     */
    private String sharedUrl;
    private File launchPath;

    @Before
    public void setUp() throws Exception {
        useDatabase();
        sharedUrl = System.getProperty(LocalPersistence.URL_PROPERTY);
        launchPath = Files.createTempDirectory("launch").toFile();
        EpbSharedObjects.setApplicationLaunchPath(launchPath);
        EpbSharedObjects.setShellFrame(null);
    }

    @After
    public void tearDown() {
        // Without this, the next setupSystem in this process is refused as a second running
        // instance, as the second test shows.
        LaunchUtility.releaseFileLock();
        EpbSharedObjects.setApplicationLaunchPath(new File(System.getProperty("user.dir")));
        // Only a test that changed the URL needs the shutdown; otherwise the shared database stays
        // open.
        if (!sharedUrl.equals(System.getProperty(LocalPersistence.URL_PROPERTY))) {
            LocalPersistence.shutdown();
            System.setProperty(LocalPersistence.URL_PROPERTY, sharedUrl);
        }
        useDatabase();
    }

    @Test
    public void setupOnFreshDatabaseThenLoginAcceptedAndRemembered() throws Exception {
        LocalPersistence.shutdown();
        // A separate in-memory database named fresh; DB_CLOSE_DELAY=-1 keeps it open between
        // connections until shutdown.
        System.setProperty(LocalPersistence.URL_PROPERTY, URL_PREFIX + "fresh;DB_CLOSE_DELAY=-1" + LocalPersistence.URL_OPTIONS);
        // Cleared so the later asserts show that the login, not an earlier test, filled them.
        EpbSharedObjects.setUserId(null);
        EpbSharedObjects.setOrgId(null);
        EpbSharedObjects.setLocId(null);

        // On the empty database setupSystem creates the system data, including a DELETELOGNDAYS
        // setting of 7.
        assertTrue(LaunchUtility.setupSystem());
        assertEquals("7", BusinessUtility.getSetting("DELETELOGNDAYS"));
        onDialogs(d -> {
            type(d, "userIdField", "ADMIN");
            type(d, "passwordField", "admin");
            click(d, "loginButton");
        });
        assertTrue(LaunchUtility.loginSystem());
        assertEquals("ADMIN", EpbSharedObjects.getUserId());
        assertEquals("01", EpbSharedObjects.getOrgId());
        assertEquals("01", EpbSharedObjects.getLocId());

        // the next start offers the last user; cancel ends the login
        assertTrue(LaunchUtility.persistLastUserLogin());
        assertTrue(LaunchUtility.persistLastUsedLocation());
        EpbSharedObjects.setUserId(null);
        // A one-slot array lets the dialog handler pass the offered user ID back out of the
        // lambda.
        final String[] offered = new String[1];
        onDialogs(d -> {
            offered[0] = find(d, javax.swing.JTextField.class, f -> "userIdField".equals(f.getName())).getText();
            click(d, "cancelButton");
        });
        // Cancelling the login dialog makes loginSystem return false.
        assertFalse(LaunchUtility.loginSystem());
        assertEquals("ADMIN", offered[0]);
    }

    @Test
    public void wrongPasswordAndSecondInstanceAreRefused() throws Exception {
        // Slot 0 takes the message shown, slot 1 whether the dialog is still open after the wrong
        // password.
        final String[] shown = new String[2];
        onDialogs(d -> {
            type(d, "userIdField", "ADMIN");
            type(d, "passwordField", "nimda");
            click(d, "loginButton");
            shown[0] = find(d, JLabel.class, l -> "messageLabel".equals(l.getName())).getText();
            shown[1] = String.valueOf(d.isShowing());
            click(d, "cancelButton");
        });
        assertFalse(LaunchUtility.loginSystem());
        assertEquals("Incorrect user or password", shown[0]);
        assertEquals("true", shown[1]);

        // The first setupSystem takes the lock; the second, in the same process, shows a message
        // and returns false.
        assertTrue(LaunchUtility.setupSystem());
        onDialogs(d -> {
            shown[0] = message(d);
            d.dispose();
        });
        assertFalse(LaunchUtility.setupSystem());
        assertEquals("The program is already running on this computer.", shown[0]);
    }

    @Test
    public void inactiveAndLockedUsersAreRefusedAndAForcedChangeComesFirst() throws Exception {
        // MARY gets the password a new user gets, and must change it
        final EpUser newUser = new EpUser();
        // Applies a new user's defaults to an EpUser to obtain a default encoded password, which
        // is then stored for MARY.
        new EpUserDefaultsApplier(new ApplicationHomeVariable(new ApplicationHome("USER", "eng", "01", "01", "ADMIN"))).applyDefaults(newUser, new ValueContext[0]);
        sql("UPDATE EP_USER SET USER_PWD = ? WHERE USER_ID = 'MARY'", newUser.getUserPwd());
        sql("UPDATE EP_USER_PWD_CONT SET PWD_FORCE_CHANGE = 'Y', PWD_LOCK_FLG = 'Y' WHERE USER_ID = 'MARY'");
        try {
            final String[] shown = new String[2];
            onDialogs(d -> {
                // TOM is refused as not active before MARY is tried in the same dialog.
                type(d, "userIdField", "TOM");
                type(d, "passwordField", "mary");
                click(d, "loginButton");
                shown[0] = find(d, JLabel.class, l -> "messageLabel".equals(l.getName())).getText();
                type(d, "userIdField", "MARY");
                // MARY's stored password matches the one typed here, so the locked flag is what
                // refuses her.
                type(d, "passwordField", "123");
                click(d, "loginButton");
                shown[1] = find(d, JLabel.class, l -> "messageLabel".equals(l.getName())).getText();
                click(d, "cancelButton");
            });
            assertFalse(LaunchUtility.loginSystem());
            assertEquals("This user is not active", shown[0]);
            assertEquals("This user's password is locked", shown[1]);

            sql("UPDATE EP_USER_PWD_CONT SET PWD_LOCK_FLG = 'N' WHERE USER_ID = 'MARY'");
            // the click comes after the handler, so that the next handler gets the password dialog
            final Consumer<JDialog> maryLogsIn = d -> {
                type(d, "userIdField", "MARY");
                type(d, "passwordField", "123");
                SwingUtilities.invokeLater(() -> click(d, "loginButton"));
            };
            // Disposing the forced password-change dialog leaves the login failed.
            onDialogs(maryLogsIn, d -> d.dispose());
            assertFalse(LaunchUtility.loginSystem());
            onDialogs(maryLogsIn, d -> {
                type(d, "oldPasswordField", "123");
                type(d, "newPasswordField", "mary2");
                type(d, "confirmPasswordField", "mary2");
                click(d, "okButton");
            });
            // After the change the login goes through, the new password is stored encoded and the
            // force-change flag is cleared.
            assertTrue(LaunchUtility.loginSystem());
            assertEquals("MARY", EpbSharedObjects.getUserId());
            assertEquals(EpbApplicationUtility.getEncodedPassword("mary2"), value("SELECT USER_PWD FROM EP_USER WHERE USER_ID = 'MARY'"));
            assertEquals("N", value("SELECT PWD_FORCE_CHANGE FROM EP_USER_PWD_CONT WHERE USER_ID = 'MARY'"));
        } finally {
            // Puts back MARY's own password and clears both flags even when an assert fails.
            sql("UPDATE EP_USER SET USER_PWD = ? WHERE USER_ID = 'MARY'", EpbApplicationUtility.getEncodedPassword("mary"));
            sql("UPDATE EP_USER_PWD_CONT SET PWD_FORCE_CHANGE = 'N', PWD_LOCK_FLG = 'N' WHERE USER_ID = 'MARY'");
        }
    }
}
