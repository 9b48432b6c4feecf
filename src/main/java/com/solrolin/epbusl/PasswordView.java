/*
 * Changes the user's password in a modal dialog: the OK listener checks the old password against
 * the stored USER_PWD, checks that the new one was typed the same twice, and only then calls
 * updatePassword. Both passwords are passed through EpbApplicationUtility.getEncodedPassword, so
 * the comparison and the stored value use the same encoded form. On any failed check the dialog
 * stays open with a message in messageLabel; it closes only on a successful change or Cancel.
 * showPasswordDialog returns the changed flag once the modal dialog is gone.
 */
package com.solrolin.epbusl;

import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.EpUser;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lets the user change the password: the old one must match, the new one is typed twice.
 */
public final class PasswordView {

    private static final Log LOG = LogFactory.getLog(PasswordView.class);

    /**
     * @return true when the password was changed
     */
    public static boolean showPasswordDialog(final String userId, Frame owner) {
        final JDialog dialog = new JDialog(owner, "Change password", Dialog.ModalityType.APPLICATION_MODAL);
        final JPasswordField oldPasswordField = new JPasswordField(16);
        oldPasswordField.setName("oldPasswordField");
        final JPasswordField newPasswordField = new JPasswordField(16);
        newPasswordField.setName("newPasswordField");
        final JPasswordField confirmPasswordField = new JPasswordField(16);
        confirmPasswordField.setName("confirmPasswordField");
        // A single space rather than empty text, so the label has a line's height when the dialog
        // is packed and later messages have room.
        final JLabel messageLabel = new JLabel(" ");
        messageLabel.setName("messageLabel");
        final boolean[] changed = new boolean[1];
        final JButton okButton = new JButton("OK");
        okButton.setName("okButton");
        okButton.addActionListener(e -> {
            // The stored password is read again on each click, so the check uses the current
            // value.
            final List<Object> epUsers = LocalPersistence.getResultList(EpUser.class, "SELECT USER_PWD FROM EP_USER WHERE USER_ID = ?", userId);
            // An unknown user gives null, and equals(null) is false, so the check reports a wrong
            // old password.
            final String userPwd = epUsers.isEmpty() ? null : ((EpUser) epUsers.get(0)).getUserPwd();
            if (!EpbApplicationUtility.getEncodedPassword(new String(oldPasswordField.getPassword())).equals(userPwd)) {
                messageLabel.setText("The old password is not correct");
                return;
            }
            final String newPassword = new String(newPasswordField.getPassword());
            // Only equality is checked, so an empty new password typed empty twice passes.
            if (!newPassword.equals(new String(confirmPasswordField.getPassword()))) {
                messageLabel.setText("The new passwords differ");
                return;
            }
            // The new password is encoded before storing, matching how the old one was compared.
            changed[0] = updatePassword(userId, EpbApplicationUtility.getEncodedPassword(newPassword));
            if (changed[0]) {
                dialog.dispose();
            } else {
                // The dialog stays open for another try; changed[0] remains false unless a later
                // attempt succeeds.
                messageLabel.setText("The password could not be changed");
            }
        });
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dialog.dispose());
        final JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel("Old password"));
        panel.add(oldPasswordField);
        panel.add(new JLabel("New password"));
        panel.add(newPasswordField);
        panel.add(new JLabel("Confirm new password"));
        panel.add(confirmPasswordField);
        messageLabel.setBorder(BorderFactory.createEmptyBorder(0, 12, 0, 12));
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        // JDialog.add goes to the content pane, whose default BorderLayout places fields, message
        // and buttons top to bottom.
        dialog.add(panel, BorderLayout.NORTH);
        dialog.add(messageLabel, BorderLayout.CENTER);
        dialog.add(buttonPanel, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        return changed[0];
    }

    /**
     * Stores the new password and, in the same transaction, clears the user's force-change flag.
     */
    private static boolean updatePassword(String userId, String encodedPassword) {
        // Runs both updates on one connection with auto-commit off so they are committed together
        // or rolled back together.
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);
            statement = connection.prepareStatement("UPDATE EP_USER SET USER_PWD = ? WHERE USER_ID = ?");
            statement.setString(1, encodedPassword);
            statement.setString(2, userId);
            // The result depends only on this first update; the force-change update's row count is
            // ignored, so a user with no EP_USER_PWD_CONT row still counts as changed.
            final boolean updated = statement.executeUpdate() == 1;
            // Closed here because the variable is reassigned next and finally only closes the
            // statement it last holds.
            statement.close();
            statement = connection.prepareStatement("UPDATE EP_USER_PWD_CONT SET PWD_FORCE_CHANGE = ? WHERE USER_ID = ?");
            statement.setString(1, "N");
            statement.setString(2, userId);
            statement.executeUpdate();
            connection.commit();
            return updated;
        } catch (Exception ex) {
            LOG.error("error changing password", ex);
            // Undoes the password update if the second statement or the commit failed.
            LocalPersistence.rollbackConnection(connection);
            return false;
        } finally {
            LocalPersistence.closeStatement(statement);
            LocalPersistence.closeConnection(connection);
        }
    }

    private PasswordView() {
    }
}
