/*
 * Shows a lock screen for the user named by the ApplicationHome, and unlocks it once the typed
 * password matches the stored one or a press on the branding icon completes
 * LaunchUtility.loginSystem. The constructor builds the login and clear actions and the icon's
 * mouse listener, then initComponents lays out the widgets and postInit wires them together.
 * postInit gives the password field the shared PlainDocument, binds Enter to login and Escape to
 * clear, and lets every edit switch the prompt on or off. doLogin encodes the document text with
 * EpbApplicationUtility, compares it with USER_PWD read through LocalPersistence, and reports
 * success to the LockViewListener, if one is set.
 */
package com.bririren.shell;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.BundleControl;
import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.EpUser;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Package-private panel; the ApplicationHome passed in supplies the user id that is shown and
 * checked.
 */
class LockView extends JPanel {
    
    /**
     * Leaves the actions, document and listener fields set; only the child components are removed,
     * so the panel shows nothing afterwards.
     */
    public void cleanup() {
        removeAll();
    }
    
    /**
     * Replaces any earlier listener; with null, a successful unlock changes nothing beyond the
     * message label.
     */
    public void setLockViewListener(LockViewListener lockViewListener) {
        this.lockViewListener = lockViewListener;
    }

    /**
     * Must run after initComponents, because every component it touches is created there; the
     * constructor calls it last.
     */
    private void postInit() {
        // Bold and three points larger than the label's font, so a 12-point font becomes 15-point
        // bold.
        userIdLabel.setFont(
                userIdLabel.getFont().deriveFont(
                Font.BOLD, userIdLabel.getFont().getSize() + 3));
        // Overwrites the "[USER NAME]" placeholder set in initComponents.
        userIdLabel.setText(clientApplicationHome.getUserId());

        // Login gets its ACTION_LOGIN text as tooltip; the clear action has a null name, so its
        // descriptions stay null.
        putActionValues(loginAction);
        putActionValues(clearPasswordAction);

        // The field must edit passwordDocument, because the listener below, doLogin and
        // doClearPassword all read or change that document and not the field's own.
        passwordField.setDocument(passwordDocument);
        loginButton.setAction(loginAction);

        passwordField.getActionMap().put(ACTION_MAP_KEY_LOGIN, loginAction);
        // WHEN_FOCUSED limits Enter to the password field.
        passwordField.getInputMap(JComponent.WHEN_FOCUSED).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), ACTION_MAP_KEY_LOGIN);

        passwordField.getActionMap().put(ACTION_MAP_KEY_CLEAR_PASSWORD, clearPasswordAction);
        // WHEN_IN_FOCUSED_WINDOW lets Escape clear the password from anywhere in the window, not
        // only while the field has focus.
        passwordField.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), ACTION_MAP_KEY_CLEAR_PASSWORD);

        // Every insert, removal or attribute change re-evaluates the prompt from the document
        // length.
        passwordDocument.addDocumentListener(new DocumentListener() {

            public void insertUpdate(DocumentEvent e) {
                checkAndSetMessage();
            }

            public void removeUpdate(DocumentEvent e) {
                checkAndSetMessage();
            }

            public void changedUpdate(DocumentEvent e) {
                checkAndSetMessage();
            }
        });

        Icon brandingIcon = ShellUtility.getInstance().getBrandingIcon();
        // With no branding icon, the account64.png icon set in initComponents stays.
        if (brandingIcon != null) {
            brandingIconLabel.setIcon(brandingIcon);
        }
        brandingIconLabel.addMouseListener(userProfileMouseListener);

        // Replaces the English defaults from initComponents with the bundle texts.
        resetMessage();
    }

    private void putActionValues(Action action) {
        // Copies NAME into both descriptions, so tooltip and long text equal the action's name.
        action.putValue(Action.SHORT_DESCRIPTION, action.getValue(Action.NAME));
        action.putValue(Action.LONG_DESCRIPTION, action.getValue(Action.NAME));
    }

    /**
     * Also clears the failure icon a wrong password left behind.
     */
    private void resetMessage() {
        messageLabel.setIcon(null);
        messageLabel.setText(bundle.getString("MESSAGE_ENTER_PASSWORD"));
        lockStatusLabel.setText(bundle.getString("MESSAGE_SYSTEM_LOCKED"));
    }

    /**
     * lockStatusLabel is left as it is; only the prompt line goes blank.
     */
    private void hideMessage() {
        messageLabel.setIcon(null);
        messageLabel.setText(null);
    }

    /**
     * Typing a first character hides the prompt; deleting back to zero brings it back.
     */
    private void checkAndSetMessage() {
        int length = passwordDocument.getLength();
        if (length == 0) {
            resetMessage();
        } else {
            hideMessage();
        }
    }

    /**
     * An unknown user leaves userPwd null, so no password can match and the failure message is
     * shown. A user that LaunchUtility.getLoginRefusal refuses (inactive or locked) stays locked
     * out with its message. On success the password is left in the document. Any exception is
     * only logged, and the message label keeps its previous state.
     */
    private void doLogin() {
        try {
            String userId = clientApplicationHome.getUserId();
            // The user id is bound as a parameter, not concatenated into the SQL.
            List<Object> epUserResultList = LocalPersistence.getResultList(
                    EpUser.class,
                    "SELECT USER_PWD FROM EP_USER WHERE USER_ID = ? ",
                    new Object[]{userId});

            String userPwd;
            if (epUserResultList != null && !epUserResultList.isEmpty()) {
                // Only the first row is used; the list is cleared once the entity is taken out.
                EpUser epUser = (EpUser) epUserResultList.get(0);
                epUserResultList.clear();

                userPwd = epUser.getUserPwd();
            } else {
                LOG.debug("no such user: " + userId);

                userPwd = null;
            }

            // Reads the whole document, offset 0 to its length.
            String password = passwordDocument.getText(0, passwordDocument.getLength());
            String encodedPassword = EpbApplicationUtility.getEncodedPassword(password);
            // encodedPassword is the receiver, so a null userPwd gives false here rather than an
            // exception.
            if (!encodedPassword.equals(userPwd)) {
                messageLabel.setIcon(ICON_FAILED);
                messageLabel.setText(bundle.getString("MESSAGE_INCORRECT_PASSWORD"));
                // Selecting the wrong password lets the next keystroke replace it.
                passwordField.selectAll();
            } else {
                // A non-null refusal is used as a key into the shell bundle, not shown as is.
                String refusal = LaunchUtility.getLoginRefusal(userId);
                if (refusal != null) {
                    messageLabel.setIcon(ICON_FAILED);
                    messageLabel.setText(bundle.getString(refusal));
                    return;
                }
                if (lockViewListener != null) {
                    lockViewListener.unlocked(this);
                }

                return;
            }

        } catch (Throwable throwable) {
            // Catching Throwable also covers a BadLocationException from getText.
            LOG.error("error logging in", throwable);
        }
    }

    private void doClearPassword() {
        try {
            passwordDocument.remove(0, passwordDocument.getLength());
            // Called directly so the prompt is restored and the failure icon removed even when the
            // document was already empty.
            resetMessage();
        } catch (Throwable throwable) {
            LOG.error("error clearing password", throwable);
        }
    }
    private static final Log LOG = LogFactory.getLog(LockView.class);
    private static final String ACTION_MAP_KEY_LOGIN = "login";
    private static final String ACTION_MAP_KEY_CLEAR_PASSWORD = "clearPassword";
    /**
     * Two-pixel blue line shown while the mouse is over the branding icon.
     */
    private static final Border PROFILE_FOCUSED_BORDER = BorderFactory.createLineBorder(new Color(0, 162, 232), 2);
    /**
     * Same two-pixel width as the hover border, so the icon keeps its place when the border
     * changes.
     */
    private static final Border PROFILE_EMPTY_BORDER = BorderFactory.createEmptyBorder(2, 2, 2, 2);
    /**
     * Loaded once when the class is initialised; shown beside incorrect-password and refusal
     * messages.
     */
    private static final Icon ICON_FAILED = new ImageIcon(LockView.class.getResource("/com/bririren/shell/resource/fail16.png"));
    /**
     * Supplies every user-visible text, loaded with the library bundle control.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("shell", BundleControl.getLibBundleControl());
    /**
     * Shared by the field, the document listener and the login and clear methods.
     */
    private final Document passwordDocument = new PlainDocument();
    private final ApplicationHome clientApplicationHome;
    private final AbstractAction loginAction;
    private final AbstractAction clearPasswordAction;
    /**
     * Not final; set later through setLockViewListener and may stay null.
     */
    private LockViewListener lockViewListener;
    private final MouseListener userProfileMouseListener;

    /**
     * Receives the view itself once either unlock path succeeds.
     */
    interface LockViewListener {

        void unlocked(LockView lockView);
    }

    /**
     * The actions and mouse listener are built before initComponents, since postInit, which runs
     * after it, installs them on the components.
     */
    LockView(ApplicationHome clientApplicationHome) {
        this.clientApplicationHome = clientApplicationHome;

        loginAction = new AbstractAction(bundle.getString("ACTION_LOGIN"),
                new javax.swing.ImageIcon(getClass().getResource("/com/bririren/shell/resource/login16.png"))) {

            public void actionPerformed(ActionEvent e) {
                doLogin();
            }
        };

        // No name or icon; it is reached through the Escape key binding, not a button.
        clearPasswordAction = new AbstractAction(null, null) {

            public void actionPerformed(ActionEvent e) {
                doClearPassword();
            }
        };

        // Hovering swaps the icon's border between the two static borders; pressing starts the
        // separate login path.
        userProfileMouseListener = new MouseAdapter() {

            @Override
            public void mouseEntered(MouseEvent e) {
                brandingIconLabel.setBorder(PROFILE_FOCUSED_BORDER);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                brandingIconLabel.setBorder(PROFILE_EMPTY_BORDER);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // The listener is told only when loginSystem returns true; a false result leaves
                // the view locked without any message.
                boolean done = LaunchUtility.loginSystem();
                if (done && lockViewListener != null) {
                    lockViewListener.unlocked(LockView.this);
                }
            }
        };

        initComponents();

        postInit();
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        dummyLabel1 = new JLabel();
        toolBar = new JToolBar();
        centerPanel = new JPanel();
        brandingIconLabel = new JLabel();
        userIdLabel = new JLabel();
        lockStatusLabel = new JLabel();
        passwordToolBar = new JToolBar();
        // Fixed at 23 pixels wide, stretching vertically up to 32767.
        horizontalStrut = new Box.Filler(new Dimension(23, 0), new Dimension(23, 0), new Dimension(23, 32767));
        passwordField = new JPasswordField();
        loginButton = new JButton();
        messageLabel = new JLabel();
        dummyLabel2 = new JLabel();

        setOpaque(false);

        toolBar.setBorder(null);
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setOpaque(false);

        centerPanel.setOpaque(false);

        brandingIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        brandingIconLabel.setIcon(new ImageIcon(getClass().getResource("/com/bririren/shell/resource/account64.png"))); // NOI18N

        userIdLabel.setHorizontalAlignment(SwingConstants.CENTER);
        userIdLabel.setText("[USER NAME]");

        lockStatusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        lockStatusLabel.setIcon(new ImageIcon(getClass().getResource("/com/bririren/shell/resource/lock16.png"))); // NOI18N
        lockStatusLabel.setText("System Locked");

        passwordToolBar.setBorder(null);
        passwordToolBar.setFloatable(false);
        passwordToolBar.setRollover(true);
        passwordToolBar.setOpaque(false);
        passwordToolBar.add(horizontalStrut);

        // Width is held at 150 for minimum, preferred and maximum size; only the height may grow.
        passwordField.setMaximumSize(new Dimension(150, 2147483647));
        passwordField.setMinimumSize(new Dimension(150, 20));
        passwordField.setPreferredSize(new Dimension(150, 20));
        passwordToolBar.add(passwordField);

        loginButton.setIcon(new ImageIcon(getClass().getResource("/com/bririren/shell/resource/login16.png"))); // NOI18N
        loginButton.setFocusPainted(false);
        // Not focusable, so clicking it leaves focus, and the Enter binding, in the password
        // field.
        loginButton.setFocusable(false);
        // Shows only the icon, although the action brings its name.
        loginButton.setHideActionText(true);
        loginButton.setMargin(new Insets(1, 1, 1, 1));
        loginButton.setOpaque(false);
        passwordToolBar.add(loginButton);

        // Placeholder; resetMessage replaces it during postInit.
        messageLabel.setText("Please enter your password");

        GroupLayout centerPanelLayout = new GroupLayout(centerPanel);
        centerPanel.setLayout(centerPanelLayout);
        centerPanelLayout.setHorizontalGroup(
            centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centerPanelLayout.createSequentialGroup()
                .addGroup(centerPanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(passwordToolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addComponent(lockStatusLabel)
                    .addComponent(messageLabel)
                    .addComponent(brandingIconLabel)
                    .addComponent(userIdLabel))
                .addGap(0, 0, Short.MAX_VALUE))
        );
        centerPanelLayout.setVerticalGroup(
            centerPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(centerPanelLayout.createSequentialGroup()
                .addComponent(brandingIconLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(userIdLabel)
                .addGap(18, 18, 18)
                .addComponent(lockStatusLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(passwordToolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(messageLabel)
                .addGap(65, 65, 65))
        );

        // The status label, the password row and the message get one common height.
        centerPanelLayout.linkSize(SwingConstants.VERTICAL, new Component[] {lockStatusLabel, messageLabel, passwordToolBar});

        toolBar.add(centerPanel);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The two dummy labels take up the spare width, so the toolbar stays horizontally centred.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(dummyLabel1, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
                .addGap(0, 0, 0)
                .addComponent(toolBar, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addComponent(dummyLabel2, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE))
        );
        // All three stretch vertically to the panel's full height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(toolBar, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
            .addComponent(dummyLabel2, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
            .addComponent(dummyLabel1, GroupLayout.DEFAULT_SIZE, -1, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JLabel brandingIconLabel;
    private JPanel centerPanel;
    private JLabel dummyLabel1;
    private JLabel dummyLabel2;
    private Box.Filler horizontalStrut;
    private JLabel lockStatusLabel;
    private JButton loginButton;
    private JLabel messageLabel;
    private JPasswordField passwordField;
    private JToolBar passwordToolBar;
    private JToolBar toolBar;
    private JLabel userIdLabel;
    // End of variables declaration//GEN-END:variables
}
