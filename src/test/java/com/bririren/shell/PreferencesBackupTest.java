/*
 * Checks the shell's UI preference actions end to end against a temporary app config folder and
 * the in-memory database. It covers backing up and restoring the current user's property files
 * through FTP and SFTP servers started on localhost, opening the main view with no server set, and
 * the restore-all action that deletes the user's files and rebuilds the window. Each backup test
 * points FTP_SERVER at its server, drives the profile menu on the event dispatch thread, and
 * answers the confirmation and message dialogs with queued handlers. setUp redirects the
 * appConfigFolderPath property, and tearDown puts it and FTP_SERVER back so the next test starts
 * from the same settings.
 */
package com.bririren.shell;

import static com.bririren.shell.ShellTestSupport.*;
import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The user's UI preferences: restore all (reset), and backup and restore through the server named
 * by FTP_SERVER, an FTP and an SFTP server started here on localhost.
 */
public class PreferencesBackupTest {

    /**
     * Flags passed to the main view listener, one for each reset the view asks for. True marks a
     * restore-all reset, so a plain restore leaves a single false.
     */
    private final List<Boolean> resets = new ArrayList<>();
    /**
     * The appConfigFolderPath value from before setUp replaced it, possibly null; tearDown puts it
     * back.
     */
    private String appConfigFolderPath;
    /**
     * The per-user preference folder epb/user under the temporary config folder. Files in it are
     * named by user id, such as ADMIN.OPTMAS.properties.
     */
    private File userFolder;
    /**
     * Temporary folder that is both the FTP user's home and the SFTP file system root, so backup
     * zips land here.
     */
    private File serverFolder;

    @Before
    public void setUp() throws Exception {
        useDatabase();
        appConfigFolderPath = System.getProperty("appConfigFolderPath");
        // A fresh config folder for each test keeps files written by one test out of the next.
        final File appConfigFolder = Files.createTempDirectory("appcfg").toFile();
        System.setProperty("appConfigFolderPath", appConfigFolder.getPath());
        userFolder = new File(appConfigFolder, "epb/user");
        userFolder.mkdirs();
        serverFolder = Files.createTempDirectory("server").toFile();
        // ADMIN's file with width=1 is the state the backup captures and the restore must bring
        // back.
        write("ADMIN.OPTMAS.properties", "width=1");
    }

    @After
    public void tearDown() throws Exception {
        // Sets FTP_SERVER back to one fixed value, whichever server the test pointed it at.
        sql("UPDATE EP_SYS_SETTING SET SET_STRING = 'ftp://localhost:2121/' WHERE SETTING_ID = 'FTP_SERVER'");
        // A property that was absent before the test must be cleared, because System.setProperty
        // does not accept a null value.
        if (appConfigFolderPath == null) {
            System.clearProperty("appConfigFolderPath");
        } else {
            System.setProperty("appConfigFolderPath", appConfigFolderPath);
        }
    }

    /**
     * write and read work on files directly under userFolder in UTF-8; write replaces any existing
     * content.
     */
    private void write(String name, String text) throws Exception {
        Files.write(new File(userFolder, name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(userFolder, name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Port 0 makes the system pick a free port. The socket is closed before returning so that the
     * FTP server can bind the port.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Backs the preferences up, changes them, and restores the backup.
     */
    private void backupAndRestore(String ftpServer) throws Exception {
        // The server URL under test goes into FTP_SERVER before the view opens.
        sql("UPDATE EP_SYS_SETTING SET SET_STRING = ? WHERE SETTING_ID = 'FTP_SERVER'", ftpServer);
        // MARY's file, width=3, shows whether files of users other than ADMIN go into the backup.
        write("MARY.OPTMAS.properties", "width=3");
        final MainView mainView = showMainView(resets);
        // Slots the dialog handlers fill from inside lambdas: 0 for the backup message, 1 for the
        // restore message.
        final String[] messages = new String[2];
        try {
            edt(() -> {
                // The first dialog, the confirmation, gets YES; the second has its text saved and
                // is closed with OK. The handlers are registered before the menu click so the
                // polling timer catches the modal dialogs that the click opens.
                onDialogs(d -> answer(d, JOptionPane.YES_OPTION), d -> {
                    messages[0] = message(d);
                    answer(d, JOptionPane.OK_OPTION);
                });
                profileMenu(mainView, "Backup UI preferences");
            });
            assertEquals("The UI preferences were backed up.", messages[0]);
            // The zip is named after the user id ADMIN and lands in the server's root folder.
            assertTrue(new File(serverFolder, "UI Preferences[ ADMIN].zip").isFile());

            // Both files change after the backup, ADMIN to width=2 and MARY to width=4, so the
            // restore has something to undo.
            write("ADMIN.OPTMAS.properties", "width=2");
            write("MARY.OPTMAS.properties", "width=4");
            edt(() -> {
                onDialogs(d -> answer(d, JOptionPane.YES_OPTION), d -> {
                    messages[1] = message(d);
                    answer(d, JOptionPane.OK_OPTION);
                });
                profileMenu(mainView, "Restore UI preferences");
            });
            assertEquals("The UI preferences were restored.", messages[1]);
            // The width=2 written after the backup is replaced by the backed-up width=1.
            assertEquals("width=1", read("ADMIN.OPTMAS.properties"));
            // another user's file is neither backed up nor restored
            assertEquals("width=4", read("MARY.OPTMAS.properties"));
            // The restore asks the view for exactly one reset, and not a restore-all one.
            assertEquals(Collections.singletonList(false), resets);
        } finally {
            closeMainView(mainView);
        }
    }

    @Test
    public void backupAndRestoreOverFtp() throws Exception {
        // The FTP server listens only on localhost, at a port found free just before.
        final int port = freePort();
        final FtpServerFactory serverFactory = new FtpServerFactory();
        final ListenerFactory listenerFactory = new ListenerFactory();
        listenerFactory.setServerAddress("localhost");
        listenerFactory.setPort(port);
        serverFactory.addListener("default", listenerFactory.createListener());
        // User epb with password epb, home at serverFolder and write permission, so uploads from
        // the shell land in serverFolder.
        final BaseUser user = new BaseUser();
        user.setName("epb");
        user.setPassword("epb");
        user.setHomeDirectory(serverFolder.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        serverFactory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        serverFactory.getUserManager().save(user);
        final FtpServer server = serverFactory.createServer();
        server.start();
        try {
            backupAndRestore("ftp://localhost:" + port + "/");
        } finally {
            server.stop();
        }
    }

    @Test
    public void backupAndRestoreOverSftp() throws Exception {
        // The SSH server is given port 0, and getPort returns the real port after start. It
        // accepts only epb/epb by password, serves the SFTP subsystem and roots its file system at
        // serverFolder.
        final SshServer server = SshServer.setUpDefaultServer();
        server.setHost("localhost");
        server.setPort(0);
        // The host key it generates is read back below to write a known_hosts entry.
        final SimpleGeneratorHostKeyProvider hostKeyProvider = new SimpleGeneratorHostKeyProvider();
        server.setKeyPairProvider(hostKeyProvider);
        server.setPasswordAuthenticator((username, password, session) -> "epb".equals(username) && "epb".equals(password));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(serverFolder.toPath()));
        server.start();
        // user.home moves to an empty temporary folder, so at first no known_hosts file exists;
        // the old value is put back in finally.
        final String userHome = System.getProperty("user.home");
        final File home = Files.createTempDirectory("home").toFile();
        System.setProperty("user.home", home.getPath());
        try {
            final String ftpServer = "sftp://localhost:" + server.getPort() + "/";
            // a server whose host key is not in the user's known_hosts gets no backup
            sql("UPDATE EP_SYS_SETTING SET SET_STRING = ? WHERE SETTING_ID = 'FTP_SERVER'", ftpServer);
            // Both dialogs are answered. The assertion after the view closes checks that no zip
            // was written.
            final MainView mainView = showMainView(resets);
            try {
                edt(() -> {
                    onDialogs(d -> answer(d, JOptionPane.YES_OPTION), d -> answer(d, JOptionPane.OK_OPTION));
                    profileMenu(mainView, "Backup UI preferences");
                });
            } finally {
                closeMainView(mainView);
            }
            assertFalse(new File(serverFolder, "UI Preferences[ ADMIN].zip").exists());

            // The entry uses the bracketed [host]:port form that known_hosts takes for a
            // non-default port, followed by the first generated public key in one-line text. With
            // this entry the same server passes the host check, and backupAndRestore runs as it
            // does over FTP.
            new File(home, ".ssh").mkdirs();
            Files.write(new File(home, ".ssh/known_hosts").toPath(), ("[localhost]:" + server.getPort() + " "
                    + PublicKeyEntry.toString(hostKeyProvider.loadKeys(null).iterator().next().getPublic()) + "\n").getBytes(StandardCharsets.UTF_8));
            backupAndRestore(ftpServer);
        } finally {
            System.setProperty("user.home", userHome);
            server.stop();
        }
    }

    @Test
    public void mainViewOpensWithoutFtpServer() throws Exception {
        // With FTP_SERVER null, the view must still be built and shown.
        sql("UPDATE EP_SYS_SETTING SET SET_STRING = NULL WHERE SETTING_ID = 'FTP_SERVER'");
        final MainView mainView = showMainView(resets);
        assertNotNull(mainView);
        closeMainView(mainView);
    }

    @Test
    public void restoreAllRemovesTheUsersConfigsAndRebuildsTheWindow() throws Exception {
        // Another user's file, which restore-all must leave in place.
        write("SUPERVISOR.OPTMAS.properties", "width=3");
        // showFrame and FRAME are private static members of Main, reached by reflection. showFrame
        // is invoked on the EDT, and the view found in FRAME's content pane afterwards is the one
        // the menu is driven on.
        final java.lang.reflect.Method showFrame = Main.class.getDeclaredMethod("showFrame");
        showFrame.setAccessible(true);
        final java.lang.reflect.Field frameField = Main.class.getDeclaredField("FRAME");
        frameField.setAccessible(true);
        final javax.swing.JFrame frame = (javax.swing.JFrame) frameField.get(null);
        // Holds the view from before the restore-all and the one found after it; a different
        // instance shows the window was rebuilt.
        final MainView[] views = new MainView[2];
        try {
            edt(() -> {
                try {
                    showFrame.invoke(null);
                } catch (Exception ex) {
                    throw new IllegalStateException(ex);
                }
                views[0] = find(frame.getContentPane(), MainView.class, v -> true);
                // A single YES answers the restore-all confirmation.
                onDialogs(d -> answer(d, JOptionPane.YES_OPTION));
                profileMenu(views[0], "Restore all UI preferences");
                views[1] = find(frame.getContentPane(), MainView.class, v -> true);
            });
            // ADMIN's file is deleted and SUPERVISOR's stays, so only the current user's configs
            // are removed.
            assertFalse(new File(userFolder, "ADMIN.OPTMAS.properties").exists());
            assertTrue(new File(userFolder, "SUPERVISOR.OPTMAS.properties").exists());
            assertNotNull(views[1]);
            assertNotSame(views[0], views[1]);
        } finally {
            // Closes the rebuilt view if one was found, and otherwise the first view.
            closeMainView(views[1] == null ? views[0] : views[1]);
        }
    }
}
