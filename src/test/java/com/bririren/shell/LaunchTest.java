package com.bririren.shell;

import static com.bririren.shell.ShellTestSupport.*;
import static org.junit.Assert.*;

import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Start-up: system setup on a fresh database, the login dialog, the file lock and the last user
 * and location kept for the next start.
 */
public class LaunchTest {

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
        LaunchUtility.releaseFileLock();
        EpbSharedObjects.setApplicationLaunchPath(new File(System.getProperty("user.dir")));
        if (!sharedUrl.equals(System.getProperty(LocalPersistence.URL_PROPERTY))) {
            LocalPersistence.shutdown();
            System.setProperty(LocalPersistence.URL_PROPERTY, sharedUrl);
        }
        useDatabase();
    }

    @Test
    public void setupOnFreshDatabaseThenLoginAcceptedAndRemembered() throws Exception {
        LocalPersistence.shutdown();
        System.setProperty(LocalPersistence.URL_PROPERTY, URL_PREFIX + "fresh;DB_CLOSE_DELAY=-1" + LocalPersistence.URL_OPTIONS);
        EpbSharedObjects.setUserId(null);
        EpbSharedObjects.setOrgId(null);
        EpbSharedObjects.setLocId(null);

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
        final String[] offered = new String[1];
        onDialogs(d -> {
            offered[0] = find(d, javax.swing.JTextField.class, f -> "userIdField".equals(f.getName())).getText();
            click(d, "cancelButton");
        });
        assertFalse(LaunchUtility.loginSystem());
        assertEquals("ADMIN", offered[0]);
    }

    @Test
    public void wrongPasswordAndSecondInstanceAreRefused() throws Exception {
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

        assertTrue(LaunchUtility.setupSystem());
        onDialogs(d -> {
            shown[0] = message(d);
            d.dispose();
        });
        assertFalse(LaunchUtility.setupSystem());
        assertEquals("The program is already running on this computer.", shown[0]);
    }
}
