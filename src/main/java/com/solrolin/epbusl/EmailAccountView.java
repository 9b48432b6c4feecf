/*
 * Reads the user's stored e-mail address and password from EP_USER into a modal dialog and, on OK,
 * writes the edited pair back through updateEmailAccount. showEmailAccountDialog loads first, then
 * blocks in setVisible until a button disposes the dialog, and finally returns the flag the OK
 * listener left behind. Each database step opens its own connection and closes its statement and
 * connection in a finally block, so no JDBC resource is held while the dialog is open.
 */
package com.solrolin.epbusl;

import com.bririren.persistence.LocalPersistence;

import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Lets the user change the e-mail account kept with the user: address and password.
 */
public final class EmailAccountView {

    private static final Log LOG = LogFactory.getLog(EmailAccountView.class);

    /**
     * @return true when the account was saved
     */
    public static boolean showEmailAccountDialog(final String userId, Frame owner) {
        // APPLICATION_MODAL makes setVisible below block until dispose, so saved[0] is read only
        // after a button's listener has run.
        final JDialog dialog = new JDialog(owner, "Change e-mail account", Dialog.ModalityType.APPLICATION_MODAL);
        final JTextField emailAddrField = new JTextField(24);
        emailAddrField.setName("emailAddrField");
        final JPasswordField emailPasswordField = new JPasswordField(24);
        emailPasswordField.setName("emailPasswordField");
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = LocalPersistence.getNewConnection();
            statement = connection.prepareStatement("SELECT EMAIL_ADDR, EMAIL_PASSWORD FROM EP_USER WHERE USER_ID = ?");
            statement.setString(1, userId);
            try (ResultSet resultSet = statement.executeQuery()) {
                // When no row matches userId, both fields stay empty and the dialog still opens,
                // letting an account be entered.
                if (resultSet.next()) {
                    emailAddrField.setText(resultSet.getString(1));
                    emailPasswordField.setText(resultSet.getString(2));
                }
            }
        } catch (Exception ex) {
            LOG.error("error reading e-mail account", ex);
            // A failed read returns false before any dialog is built, so the caller sees the same
            // result as a cancel.
            return false;
        } finally {
            // The finally block runs on both the normal path and the early return above.
            LocalPersistence.closeStatement(statement);
            LocalPersistence.closeConnection(connection);
        }
        // A one-element array, because the lambda can only capture effectively final locals but
        // must hand back a result.
        final boolean[] saved = new boolean[1];
        final JButton okButton = new JButton("OK");
        okButton.setName("okButton");
        okButton.addActionListener(e -> {
            // The address is trimmed and the password is taken as typed; the dialog closes
            // whatever the update returns, so a failed save ends the dialog with false.
            saved[0] = updateEmailAccount(userId, emailAddrField.getText().trim(), new String(emailPasswordField.getPassword()));
            dialog.dispose();
        });
        final JButton cancelButton = new JButton("Cancel");
        // Cancel only disposes, leaving saved[0] false.
        cancelButton.addActionListener(e -> dialog.dispose());
        final JPanel panel = new JPanel(new GridLayout(0, 2, 8, 4));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel("E-mail address"));
        panel.add(emailAddrField);
        panel.add(new JLabel("E-mail password"));
        panel.add(emailPasswordField);
        // An empty label fills the left cell of the last grid row so the buttons line up under the
        // fields.
        panel.add(new JLabel());
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        panel.add(buttonPanel);
        dialog.setContentPane(panel);
        // Enter in either field presses OK.
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        return saved[0];
    }

    private static boolean updateEmailAccount(String userId, String emailAddr, String emailPassword) {
        Connection connection = null;
        PreparedStatement statement = null;
        try {
            connection = LocalPersistence.getNewConnection();
            statement = connection.prepareStatement("UPDATE EP_USER SET EMAIL_ADDR = ?, EMAIL_PASSWORD = ? WHERE USER_ID = ?");
            statement.setString(1, emailAddr);
            statement.setString(2, emailPassword);
            statement.setString(3, userId);
            // True only when exactly one row changed; an unknown user updates zero rows and gives
            // false.
            return statement.executeUpdate() == 1;
        } catch (Exception ex) {
            LOG.error("error saving e-mail account", ex);
            return false;
        } finally {
            LocalPersistence.closeStatement(statement);
            LocalPersistence.closeConnection(connection);
        }
    }

    /**
     * Private constructor: the class is used only through its static method.
     */
    private EmailAccountView() {
    }
}
