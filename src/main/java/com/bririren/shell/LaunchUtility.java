/*
 * Start-up steps kept as static helpers. setupSystem takes an exclusive lock on a file in the
 * launch folder before opening the local database, so a second instance stops before touching the
 * database. loginSystem shows a modal dialog that checks the password, then getLoginRefusal, then
 * any forced password change, and only then stores user, org and location in EpbSharedObjects. The
 * persist methods save those session values into a properties file in the same launch folder, and
 * the next login dialog reads it back as its defaults. The lock's channel and lock are static and
 * stay held until releaseFileLock.
 */
package com.bririren.shell;

import com.bririren.framework.BundleControl;
import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.EpLoc;
import com.bririren.pst.entity.EpUser;
import com.bririren.pst.entity.EpUserPwdCont;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbusl.PasswordView;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Start-up of the program: the local database, the single-instance file lock in the launch
 * folder, the login dialog, and the file that keeps the last user and location for the next
 * start.
 */
class LaunchUtility {

    private static final Log LOG = LogFactory.getLog(LaunchUtility.class);
    /**
     * Created in the launch folder when missing; holding a lock on it marks this instance as
     * running.
     */
    static final String LOCK_FILE_NAME = "shell.lock";
    /**
     * Java properties file in the launch folder with keys USER_ID, ORG_ID and LOC_ID.
     */
    static final String LAST_LOGIN_FILE_NAME = "lastlogin.properties";
    private static final String KEY_USER_ID = "USER_ID";
    private static final String KEY_ORG_ID = "ORG_ID";
    private static final String KEY_LOC_ID = "LOC_ID";
    /**
     * Splash progress runs over steps 1 to 3.
     */
    private static final int TOTAL_STEPS = 3;
    /**
     * The channel has to stay open while the lock is held, because closing a channel releases its
     * locks. Both are kept until releaseFileLock.
     */
    private static FileChannel lockChannel;
    private static FileLock fileLock;

    /**
     * Takes the file lock and opens the local database. A second instance finds the lock held,
     * tells the user and gets false.
     */
    static boolean setupSystem() {
        final ResourceBundle bundle = ResourceBundle.getBundle("shell", BundleControl.getLibBundleControl());
        SplashUtility.update(bundle.getString("MESSAGE_STARTING"), 1, TOTAL_STEPS);
        // The lock comes before the database. The splash is hidden before each message dialog.
        if (!acquireFileLock()) {
            SplashUtility.hide();
            JOptionPane.showMessageDialog(null, bundle.getString("MESSAGE_ALREADY_RUNNING"), bundle.getString("STRING_SYSTEM"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        SplashUtility.update(bundle.getString("MESSAGE_STARTING"), 2, TOTAL_STEPS);
        if (!LocalPersistence.initialize()) {
            SplashUtility.hide();
            JOptionPane.showMessageDialog(null, bundle.getString("MESSAGE_DATABASE_FAILED"), bundle.getString("STRING_SYSTEM"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        SplashUtility.update(bundle.getString("MESSAGE_STARTING"), TOTAL_STEPS, TOTAL_STEPS);
        SplashUtility.hide();
        return true;
    }

    /**
     * Asks for user, password and location until the password matches or the user cancels. On
     * success the session takes the user, org and location.
     */
    static boolean loginSystem() {
        final LoginView loginView = new LoginView();
        // The dialog is application-modal, so setVisible blocks until doLogin or Cancel disposes
        // it, and only then is loggedIn read.
        loginView.dialog.setVisible(true);
        return loginView.loggedIn;
    }

    /**
     * The bundle key of the message that refuses a user whose password matched: one not active
     * (STATUS_FLG other than A) or whose password is locked; null when the user may log in.
     */
    static String getLoginRefusal(String userId) {
        final List<Object> epUsers = LocalPersistence.getResultList(EpUser.class, "SELECT STATUS_FLG FROM EP_USER WHERE USER_ID = ?", userId);
        // A missing user row counts as inactive. The status is checked before the lock flag; for
        // example, status 'A' with PWD_LOCK_FLG 'Y' gives MESSAGE_USER_LOCKED.
        if (epUsers.isEmpty() || !Character.valueOf('A').equals(((EpUser) epUsers.get(0)).getStatusFlg())) {
            return "MESSAGE_USER_INACTIVE";
        }
        return Character.valueOf('Y').equals(getEpUserPwdCont(userId).getPwdLockFlg()) ? "MESSAGE_USER_LOCKED" : null;
    }

    /**
     * The user's password control, or an empty one when the user has none.
     */
    private static EpUserPwdCont getEpUserPwdCont(String userId) {
        final List<Object> epUserPwdConts = LocalPersistence.getResultList(EpUserPwdCont.class,
                "SELECT PWD_FORCE_CHANGE, PWD_LOCK_FLG FROM EP_USER_PWD_CONT WHERE USER_ID = ?", userId);
        // With no control row, the empty object's flags read null, which matches neither 'Y'
        // check, so the user is neither locked nor forced to change the password.
        return epUserPwdConts.isEmpty() ? new EpUserPwdCont() : (EpUserPwdCont) epUserPwdConts.get(0);
    }

    /**
     * Synchronized with acquireFileLock. Both fields are cleared in finally even after an error,
     * so a second call does nothing.
     */
    static synchronized void releaseFileLock() {
        try {
            if (fileLock != null) {
                fileLock.release();
            }
            if (lockChannel != null) {
                lockChannel.close();
            }
        } catch (Exception ex) {
            LOG.error("error releasing file lock", ex);
        } finally {
            fileLock = null;
            lockChannel = null;
        }
    }

    static boolean persistLastUsedLocation() {
        // Both org and location must be set; Properties rejects null values.
        if (EpbSharedObjects.getOrgId() == null || EpbSharedObjects.getLocId() == null) {
            return false;
        }
        // Only the org and location keys are replaced. storeLastLogin keeps the stored user id
        // because it reads the file first.
        return storeLastLogin(KEY_ORG_ID, EpbSharedObjects.getOrgId(), KEY_LOC_ID, EpbSharedObjects.getLocId());
    }

    static boolean persistLastUserLogin() {
        // Properties rejects null values, hence the check.
        if (EpbSharedObjects.getUserId() == null) {
            return false;
        }
        return storeLastLogin(KEY_USER_ID, EpbSharedObjects.getUserId());
    }

    private static synchronized boolean acquireFileLock() {
        final File lockFile = new File(EpbSharedObjects.getApplicationLaunchPath(), LOCK_FILE_NAME);
        FileChannel channel = null;
        try {
            // Mode "rw" creates the file when it is missing.
            channel = new RandomAccessFile(lockFile, "rw").getChannel();
            FileLock lock;
            try {
                // tryLock returns null when another process holds the lock. It throws
                // OverlappingFileLockException when this JVM already holds a lock on the file.
                // Both cases count as already running.
                lock = channel.tryLock();
            } catch (OverlappingFileLockException ex) {
                // held by this program already
                lock = null;
            }
            if (lock == null) {
                // On failure the channel is closed so no file handle stays open. On success it is
                // kept open in lockChannel.
                channel.close();
                LOG.info("file lock held by another instance: " + lockFile);
                return false;
            }
            lockChannel = channel;
            fileLock = lock;
            return true;
        } catch (Exception ex) {
            LOG.error("error locking " + lockFile, ex);
            if (channel != null) {
                try {
                    channel.close();
                } catch (Exception closeEx) {
                    LOG.error("error closing " + lockFile, closeEx);
                }
            }
            return false;
        }
    }

    private static File getLastLoginFile() {
        return new File(EpbSharedObjects.getApplicationLaunchPath(), LAST_LOGIN_FILE_NAME);
    }

    /**
     * A missing or unreadable file gives empty or partly loaded properties. Read errors are
     * logged, not thrown.
     */
    private static Properties loadLastLogin() {
        final Properties properties = new Properties();
        final File file = getLastLoginFile();
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            } catch (Exception ex) {
                LOG.error("error reading " + file, ex);
            }
        }
        return properties;
    }

    /**
     * Reads the current file, overwrites the given keys and writes the whole file back, so keys
     * not passed in survive.
     */
    private static boolean storeLastLogin(String... keysAndValues) {
        final Properties properties = loadLastLogin();
        // Arguments are taken as key/value pairs, and an odd trailing key is ignored: with three
        // arguments only i = 0 runs, because for i = 2 the test is 3 < 3.
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            properties.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        try (OutputStream out = new FileOutputStream(getLastLoginFile())) {
            properties.store(out, null);
            return true;
        } catch (Exception ex) {
            LOG.error("error writing " + getLastLoginFile(), ex);
            return false;
        }
    }

    /**
     * The login dialog.
     */
    private static class LoginView {

        private final ResourceBundle bundle = ResourceBundle.getBundle("shell", BundleControl.getLibBundleControl());
        /**
         * Owned by the shell frame and application-modal, which makes loginSystem wait for it.
         */
        private final JDialog dialog = new JDialog(EpbSharedObjects.getShellFrame(), Dialog.ModalityType.APPLICATION_MODAL);
        private final JTextField userIdField = new JTextField(16);
        private final JPasswordField passwordField = new JPasswordField(16);
        private final JComboBox<EpLoc> locationComboBox = new JComboBox<>();
        private final JLabel messageLabel = new JLabel(" ");
        /**
         * Set true only at the end of a successful doLogin; Cancel and a declined password change
         * leave it false.
         */
        private boolean loggedIn;

        private LoginView() {
            final Properties lastLogin = loadLastLogin();
            // Session values take precedence over the file. The user id falls back to "" so it is
            // never null, while org and location may stay null.
            final String defaultUserId = EpbSharedObjects.getUserId() != null ? EpbSharedObjects.getUserId() : lastLogin.getProperty(KEY_USER_ID, "");
            final String defaultOrgId = EpbSharedObjects.getOrgId() != null ? EpbSharedObjects.getOrgId() : lastLogin.getProperty(KEY_ORG_ID);
            final String defaultLocId = EpbSharedObjects.getLocId() != null ? EpbSharedObjects.getLocId() : lastLogin.getProperty(KEY_LOC_ID);
            userIdField.setName("userIdField");
            userIdField.setText(defaultUserId);
            passwordField.setName("passwordField");
            locationComboBox.setName("locationComboBox");
            messageLabel.setName("messageLabel");
            final List<Object> epLocs = LocalPersistence.getResultList(EpLoc.class, "SELECT ORG_ID, LOC_ID, NAME FROM EP_LOC ORDER BY ORG_ID, LOC_ID");
            for (Object object : epLocs) {
                final EpLoc epLoc = (EpLoc) object;
                locationComboBox.addItem(epLoc);
                // A null default never matches. Without a match, the first location added stays
                // selected, because a combo box model selects the first element added to it.
                if (epLoc.getOrgId().equals(defaultOrgId) && epLoc.getLocId().equals(defaultLocId)) {
                    locationComboBox.setSelectedItem(epLoc);
                }
            }
            locationComboBox.setRenderer(new DefaultListCellRenderer() {
                @Override
                public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    final EpLoc epLoc = (EpLoc) value;
                    // A location is shown as name (org / location), and a null value as empty
                    // text.
                    final String text = epLoc == null ? "" : epLoc.getName() + " (" + epLoc.getOrgId() + " / " + epLoc.getLocId() + ")";
                    return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
                }
            });
            final JButton selectUserButton = new JButton("...");
            selectUserButton.addActionListener(e -> {
                final String userId = ShellUtility.selectUserId(userIdField.getText());
                // A null result from the chooser leaves the field unchanged.
                if (userId != null) {
                    userIdField.setText(userId);
                }
            });
            final JButton loginButton = new JButton(bundle.getString("ACTION_LOGIN"));
            loginButton.setName("loginButton");
            loginButton.addActionListener(e -> doLogin());
            final JButton cancelButton = new JButton(bundle.getString("ACTION_CANCEL"));
            cancelButton.setName("cancelButton");
            cancelButton.addActionListener(e -> dialog.dispose());

            final JPanel panel = new JPanel(new GridBagLayout());
            panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
            addRow(panel, 0, bundle.getString("STRING_USER"), userIdField, selectUserButton);
            addRow(panel, 1, bundle.getString("STRING_PASSWORD"), passwordField, null);
            addRow(panel, 2, bundle.getString("STRING_LOCATION"), locationComboBox, null);
            final GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridy = 3;
            constraints.gridwidth = 3;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(6, 0, 0, 0);
            panel.add(messageLabel, constraints);
            final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            buttonPanel.add(loginButton);
            buttonPanel.add(cancelButton);
            constraints.gridy = 4;
            constraints.anchor = GridBagConstraints.EAST;
            panel.add(buttonPanel, constraints);

            dialog.setTitle(bundle.getString("ACTION_LOGIN"));
            dialog.setContentPane(panel);
            // As the default button, Login also runs when Enter is pressed in the fields.
            dialog.getRootPane().setDefaultButton(loginButton);
            dialog.setResizable(false);
            dialog.pack();
            dialog.setLocationRelativeTo(EpbSharedObjects.getShellFrame());
            // With a prefilled user, the password field takes focus each time the dialog gains
            // focus.
            if (!defaultUserId.isEmpty()) {
                dialog.addWindowFocusListener(new WindowAdapter() {
                    @Override
                    public void windowGainedFocus(WindowEvent e) {
                        passwordField.requestFocusInWindow();
                    }
                });
            }
        }

        /**
         * gridx is left at RELATIVE, so the label, the field and the optional button fill the row
         * from left to right. The field and the button stretch horizontally.
         */
        private void addRow(JPanel panel, int row, String label, Component field, Component button) {
            final GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridy = row;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(2, 0, 2, 8);
            panel.add(new JLabel(label), constraints);
            constraints.fill = GridBagConstraints.HORIZONTAL;
            panel.add(field, constraints);
            if (button != null) {
                panel.add(button, constraints);
            }
        }

        /**
         * The password is compared in the encoded form EP_USER.USER_PWD holds; a wrong one, or a
         * user refused by getLoginRefusal, keeps the dialog up with a message. A user who must
         * change the password does so first; cancelling that ends the login.
         */
        private void doLogin() {
            final String userId = userIdField.getText().trim();
            final EpLoc epLoc = (EpLoc) locationComboBox.getSelectedItem();
            // An unknown user gives a null stored password, which never equals the encoded input,
            // so it shows the same message as a wrong password.
            final List<Object> epUsers = LocalPersistence.getResultList(EpUser.class, "SELECT USER_PWD FROM EP_USER WHERE USER_ID = ?", userId);
            final String userPwd = epUsers.isEmpty() ? null : ((EpUser) epUsers.get(0)).getUserPwd();
            final String encodedPassword = EpbApplicationUtility.getEncodedPassword(new String(passwordField.getPassword()));
            // A missing location also shows the incorrect-password message.
            if (epLoc == null || !encodedPassword.equals(userPwd)) {
                messageLabel.setText(bundle.getString("MESSAGE_INCORRECT_PASSWORD"));
                passwordField.selectAll();
                passwordField.requestFocusInWindow();
                return;
            }
            // A refused user sees its message, and the dialog stays open for another try.
            final String refusal = getLoginRefusal(userId);
            if (refusal != null) {
                messageLabel.setText(bundle.getString(refusal));
                return;
            }
            // The forced change is asked for only after the password and status checks pass.
            if (Character.valueOf('Y').equals(getEpUserPwdCont(userId).getPwdForceChange())
                    && !PasswordView.showPasswordDialog(userId, EpbSharedObjects.getShellFrame())) {
                dialog.dispose();
                return;
            }
            // The session values are written only after every check has passed.
            EpbSharedObjects.setUserId(userId);
            EpbSharedObjects.setOrgId(epLoc.getOrgId());
            EpbSharedObjects.setLocId(epLoc.getLocId());
            loggedIn = true;
            dialog.dispose();
        }
    }

    /**
     * Not instantiable; all members are static.
     */
    private LaunchUtility() {
    }
}
