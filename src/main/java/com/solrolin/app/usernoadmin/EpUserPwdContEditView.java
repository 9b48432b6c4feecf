/*
 * Modal edit panel for one user's password flags. It shows the user ID and the name looked up from
 * EP_USER as read-only text, plus check boxes for force-change and lock. The constructor builds
 * the OK and Cancel actions, creates and lays out the components, binds actions, keys and bundle
 * texts, and then fills values from the parameter map. That order matters because each step uses
 * what the one before created. OK and Cancel both record the choice in the cancelled flag and then
 * close the container. The caller reads isCancelled and the two flag getters afterwards, and the
 * getters turn the check boxes back into 'Y' or 'N'.
 */
package com.solrolin.app.usernoadmin;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.BundleControl;
import com.bririren.framework.View;
import com.bririren.pst.entity.EpUser;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EpUserPwdContEditView extends View {

    /**
     * The map must hold USER_ID as a String or null, and PWD_FORCE_CHANGE and PWD_LOCK_FLG as
     * non-null Characters; a null flag makes defValue throw. The bundle field is initialized
     * before this body runs, so the action names can be read from it here.
     */
    public EpUserPwdContEditView(ApplicationHome applicationHome, Map<String, Object> parametersMap) {
        okAction = new AbstractAction(bundle.getString("ACTION_OK")) {

            public void actionPerformed(ActionEvent e) {
                doOK();
            }
        };
        cancelAction = new AbstractAction(bundle.getString("ACTION_CANCEL")) {

            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        };
        // initComponents must come before postInit, which binds the actions to the buttons and
        // replaces the label texts set in the layout code with bundle strings.
        initComponents();
        postInit();
        defValue(parametersMap);
    }

    /**
     * Read by the caller once the modal dialog has returned, to decide whether to send the new
     * flags.
     */
    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Exposed so the owning dialog can route its close box through the same cancel path as the
     * Cancel button.
     */
    public AbstractAction getCancelAction() {
        return cancelAction;
    }

    @Override
    public void cleanup() {
    }

    /**
     * Maps a selected box to 'Y' and a clear box to 'N'; getPwdLockFlg below works the same way on
     * the lock box.
     */
    public Character getPwdForceChange() {
        return pwdForceChangeCheckBox.isSelected() ? YES : NO;
    }

    public Character getPwdLockFlg() {
        return pwdLockFlgCheckBox.isSelected() ? YES : NO;
    }

    /**
     * Enter and Escape are bound with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so they trigger OK and
     * Cancel while focus is on any component inside this view, not only on the buttons.
     */
    private void postInit() {
        okButton.setAction(okAction);
        cancelButton.setAction(cancelAction);
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KEY_STROKE_ENTER, "enter");
        getActionMap().put("enter", okAction);
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KEY_STROKE_ESCAPE, "escape");
        getActionMap().put("escape", cancelAction);
        // These bundle texts replace the English defaults set in initComponents.
        userIdLabel.setText(bundle.getString("STRING_USER_ID"));
        userNameLabel.setText(bundle.getString("STRING_USER_NAME"));
        pwdForceChangeLabel.setText(bundle.getString("STRING_PWD_FORCE_CHANGE"));
        pwdLockFlgLabel.setText(bundle.getString("STRING_PWD_LOCK_FLG"));
    }

    /**
     * A null USER_ID leaves the ID field empty, because JTextField treats null text as empty.
     * getUserName reads the ID back from the field, so it must run after the field is set.
     */
    private void defValue(Map<String, Object> parametersMap) {
        userIdTextField.setText(parametersMap.get("USER_ID") == null ? null : (String) parametersMap.get("USER_ID"));
        getUserName();
        // A box is ticked only when its flag equals 'Y'; any other character, such as 'N', leaves
        // it clear.
        pwdForceChangeCheckBox.setSelected(
                ((Character) parametersMap.get("PWD_FORCE_CHANGE")).equals(YES));
        pwdLockFlgCheckBox.setSelected(
                ((Character) parametersMap.get("PWD_LOCK_FLG")).equals(YES));
    }

    /**
     * Looks up NAME in EP_USER for the ID in the field. An empty ID or no matching user gives an
     * empty name. An exception is logged and leaves the name field as it was.
     */
    private void getUserName() {
        try {
            String userId = userIdTextField.getText();
            if (userId != null && !EMPTY.equals(userId)) {
                EpUser epUser = (EpUser) EpbApplicationUtility.getSingleEntityBeanResult(EpUser.class, "SELECT NAME FROM EP_USER WHERE USER_ID = ?", Arrays.asList(new Object[]{
                        userId
                        }));
                if (epUser == null) {
                    userNameTextField.setText(EMPTY);
                } else {
                    userNameTextField.setText(epUser.getName());
                }
            } else {
                userNameTextField.setText(EMPTY);
            }
        } catch (Exception ex) {
            LOG.error("error getting name", ex);
        }
    }

    /**
     * The flag is set before the container is closed, because the caller reads it as soon as the
     * modal dialog returns.
     */
    private void doOK() {
        cancelled = false;
        super.cleanUpAndDisposeContainer();
    }

    private void doCancel() {
        cancelled = true;
        super.cleanUpAndDisposeContainer();
    }

    private static final Log LOG = LogFactory.getLog(EpUserPwdContEditView.class);
    private static final String EMPTY = "";
    /**
     * These are the only two values the flag getters return, and defValue compares incoming flags
     * against YES.
     */
    private static final Character YES = 'Y';
    private static final Character NO = 'N';
    private final ResourceBundle bundle = ResourceBundle.getBundle("usernoadmin", BundleControl.getAppBundleControl());
    private final Action okAction;
    private final AbstractAction cancelAction;
    /**
     * Starts true so that closing the view by any route other than doOK counts as a cancel.
     */
    private boolean cancelled = true;
    private JButton cancelButton;
    private JLabel dummyLabel1;
    private JLabel dummyLabel2;
    private JButton okButton;
    /**
     * The two check boxes are the view's only editable inputs; initComponents makes both text
     * fields read-only.
     */
    public JCheckBox pwdForceChangeCheckBox;
    public JLabel pwdForceChangeLabel;
    public JCheckBox pwdLockFlgCheckBox;
    public JLabel pwdLockFlgLabel;
    public JLabel userIdLabel;
    public JTextField userIdTextField;
    public JLabel userNameLabel;
    public JTextField userNameTextField;

    /**
     * Builds and lays out the components with GroupLayout. Horizontally, the user ID and name rows
     * form a left column of 120-pixel labels and fields up to 150 wide, and the two flag rows form
     * a right column placed 43 pixels further on. OK and Cancel sit in a row starting 221 pixels
     * in, each 90 wide. The two empty dummy labels span the full width above and below the content
     * as top and bottom spacers.
     */
    private void initComponents() {

        dummyLabel1 = new JLabel();
        userIdLabel = new JLabel();
        userIdTextField = new JTextField();
        userNameLabel = new JLabel();
        userNameTextField = new JTextField();
        pwdForceChangeLabel = new JLabel();
        pwdForceChangeCheckBox = new JCheckBox();
        pwdLockFlgLabel = new JLabel();
        pwdLockFlgCheckBox = new JCheckBox();
        okButton = new JButton();
        cancelButton = new JButton();
        dummyLabel2 = new JLabel();

        userIdLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        userIdLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        userIdLabel.setText("User ID:");
        userIdLabel.setMaximumSize(new Dimension(120, 23));
        userIdLabel.setMinimumSize(new Dimension(120, 23));
        userIdLabel.setName("userIdLabel"); // NOI18N
        userIdLabel.setPreferredSize(new Dimension(120, 23));

        // The ID is display only; it comes from the parameter map and is the value the name lookup
        // uses.
        userIdTextField.setEditable(false);
        userIdTextField.setFont(new Font("SansSerif", Font.PLAIN, 12));
        userIdTextField.setMaximumSize(new Dimension(80, 23));
        userIdTextField.setMinimumSize(new Dimension(80, 23));
        userIdTextField.setName("userIdTextField"); // NOI18N
        userIdTextField.setPreferredSize(new Dimension(80, 23));

        userNameLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        userNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        userNameLabel.setText("User Name:");
        userNameLabel.setMaximumSize(new Dimension(120, 23));
        userNameLabel.setMinimumSize(new Dimension(120, 23));
        userNameLabel.setName("remarkLabel"); // NOI18N
        userNameLabel.setPreferredSize(new Dimension(120, 23));

        userNameTextField.setEditable(false);
        userNameTextField.setFont(new Font("SansSerif", Font.PLAIN, 12));
        userNameTextField.setName("docIdTextField"); // NOI18N
        userNameTextField.setPreferredSize(new Dimension(120, 23));

        pwdForceChangeLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        pwdForceChangeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        pwdForceChangeLabel.setText("Pwd Force Change:");
        pwdForceChangeLabel.setMaximumSize(new Dimension(120, 23));
        pwdForceChangeLabel.setMinimumSize(new Dimension(120, 23));
        pwdForceChangeLabel.setName("pwdForceChangeLabel"); // NOI18N
        pwdForceChangeLabel.setPreferredSize(new Dimension(120, 23));

        pwdForceChangeCheckBox.setMaximumSize(new Dimension(23, 23));
        pwdForceChangeCheckBox.setMinimumSize(new Dimension(23, 23));
        pwdForceChangeCheckBox.setName("pwdForceChangeCheckBox"); // NOI18N
        pwdForceChangeCheckBox.setOpaque(false);
        pwdForceChangeCheckBox.setPreferredSize(new Dimension(23, 23));

        pwdLockFlgLabel.setFont(new Font("SansSerif", Font.BOLD, 12));
        pwdLockFlgLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        pwdLockFlgLabel.setText("Pwd Lock Flag:");
        pwdLockFlgLabel.setMaximumSize(new Dimension(120, 23));
        pwdLockFlgLabel.setMinimumSize(new Dimension(120, 23));
        pwdLockFlgLabel.setName("blockFlgLabel"); // NOI18N
        pwdLockFlgLabel.setPreferredSize(new Dimension(120, 23));

        pwdLockFlgCheckBox.setMaximumSize(new Dimension(23, 23));
        pwdLockFlgCheckBox.setMinimumSize(new Dimension(23, 23));
        pwdLockFlgCheckBox.setName("blockFlgCheckBox"); // NOI18N
        pwdLockFlgCheckBox.setOpaque(false);
        pwdLockFlgCheckBox.setPreferredSize(new Dimension(23, 23));

        okButton.setText("OK");

        cancelButton.setText("Cancel");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(dummyLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGap(221, 221, 221)
                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(230, Short.MAX_VALUE))
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(userNameLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                            .addComponent(userIdLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(userNameTextField, GroupLayout.DEFAULT_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                            .addComponent(userIdTextField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                        .addGap(43, 43, 43)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(pwdLockFlgLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(pwdLockFlgCheckBox, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(pwdForceChangeLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(pwdForceChangeCheckBox, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)))
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addComponent(dummyLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );

        // Gives the two buttons one shared width; the matching call at the end gives them one
        // shared height.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[]{cancelButton, okButton});

        // Vertically, the user ID row pairs with the force-change row and the user name row with
        // the lock row. Each row is 23 pixels high with 2 pixels between them, then an 18-pixel
        // gap before the buttons and the bottom spacer.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(dummyLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(userIdLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addComponent(userIdTextField, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(pwdForceChangeLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addComponent(pwdForceChangeCheckBox, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)))
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(userNameLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addComponent(userNameTextField, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pwdLockFlgLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pwdLockFlgCheckBox, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(dummyLabel2)
                .addGap(0, 0, 0))
        );

        layout.linkSize(SwingConstants.VERTICAL, new Component[]{cancelButton, okButton});
    }
}
