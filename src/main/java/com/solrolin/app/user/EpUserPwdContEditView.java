/*
 * A modal-style Swing view that shows one user's id and looked-up name read-only, plus two
 * checkboxes for the force-change and lock password flags. The constructor runs in a fixed order:
 * it builds the widgets, wires the actions, key bindings and localized label text, then fills the
 * fields from the caller's parameter map, querying EP_USER for the name. OK and Cancel set the
 * shared cancelled flag before disposing the container. Afterwards the caller reads isCancelled
 * and the two getters, which turn each checkbox into 'Y' or 'N'.
 */
package com.solrolin.app.user;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.BundleControl;
import com.bririren.framework.View;
import com.bririren.pst.entity.EpUser;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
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

    private static final Log LOG = LogFactory.getLog(EpUserPwdContEditView.class);
    private static final String EMPTY = "";
    private static final Character YES = 'Y';
    private static final Character NO = 'N';
    /**
     * Field initializers run in textual order, so this bundle must stay above both actions, whose
     * constructors read their button text from it.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("user", BundleControl.getAppBundleControl());
    private final Action okAction = new AbstractAction(bundle.getString("ACTION_OK")) {
        public void actionPerformed(ActionEvent e) {
            doOK();
        }
    };
    private final AbstractAction cancelAction = new AbstractAction(bundle.getString("ACTION_CANCEL")) {
        public void actionPerformed(ActionEvent e) {
            doCancel();
        }
    };
    /**
     * Starts true and becomes false only in doOK, so any way of closing the view other than OK
     * reads as cancelled.
     */
    private boolean cancelled = true;

    @Override
    public void cleanup() {
    }

    /**
     * Checked maps to YES ('Y') and unchecked to NO ('N'), the same encoding defValue expects in
     * the incoming map.
     */
    public Character getPwdForceChange() {
        return pwdForceChangeCheckBox.isSelected() ? YES : NO;
    }
    
    public Character getPwdLockFlg() {
        return pwdLockFlgCheckBox.isSelected() ? YES : NO;
    }

    /**
     * Needs the components created by initComponents, which is why the constructor calls it
     * second.
     */
    private void postInit() {
        okButton.setAction(okAction);
        cancelButton.setAction(cancelAction);

        // With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, Enter fires OK and Escape fires Cancel whenever
        // focus is on any child of this view, not only on the buttons.
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KEY_STROKE_ENTER, "enter");
        getActionMap().put("enter", okAction);
        getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KEY_STROKE_ESCAPE, "escape");
        getActionMap().put("escape", cancelAction);

        // resource
        userIdLabel.setText(bundle.getString("STRING_USER_ID"));
        userNameLabel.setText(bundle.getString("STRING_USER_NAME"));
        pwdForceChangeLabel.setText(bundle.getString("STRING_PWD_FORCE_CHANGE"));
        pwdLockFlgLabel.setText(bundle.getString("STRING_PWD_LOCK_FLG"));
    }

    /**
     * USER_ID may be absent, but PWD_FORCE_CHANGE and PWD_LOCK_FLG must be present Character
     * values. A missing one throws NullPointerException on equals, and a non-Character throws
     * ClassCastException. Only an exact 'Y' checks a box, so 'N', 'y' or any other character
     * leaves it unchecked.
     */
    private void defValue(Map<String, Object> parametersMap) {
        // A missing id becomes null, which the text field shows as empty. getUserName then sees ""
        // and skips the query.
        userIdTextField.setText(parametersMap.get("USER_ID") == null ? null : (String) parametersMap.get("USER_ID"));
        // Must run after the id is set, because the lookup reads the id back from the text field
        // rather than from the map.
        getUserName();
        pwdForceChangeCheckBox.setSelected(((Character) parametersMap.get("PWD_FORCE_CHANGE")).equals(YES));
        pwdLockFlgCheckBox.setSelected(((Character) parametersMap.get("PWD_LOCK_FLG")).equals(YES));
    }

    /**
     * Fills the name field from EP_USER, selecting only NAME for the given USER_ID. An empty id or
     * no matching row gives a blank name. Any exception is logged and leaves the field unchanged,
     * so construction of the view still completes.
     */
    private void getUserName() {
        try {
            String userId = userIdTextField.getText();
            if (userId == null || EMPTY.equals(userId)) {
                userNameTextField.setText(EMPTY);
                return;
            }
            EpUser epUser = (EpUser) EpbApplicationUtility.getSingleEntityBeanResult(EpUser.class, "SELECT NAME FROM EP_USER WHERE USER_ID = ?", Arrays.asList(userId));

            if (epUser == null) {
                userNameTextField.setText(EMPTY);
            } else {
                userNameTextField.setText(epUser.getName());
            }
        } catch (Exception ex) {
            LOG.error("error getting name", ex);
        }
    }

    /**
     * Clears the cancelled flag before disposing, so a caller checking isCancelled after the view
     * closes sees the OK outcome.
     */
    private void doOK() {
        cancelled = false;
        super.cleanUpAndDisposeContainer();
    }

    private void doCancel() {
        cancelled = true;
        super.cleanUpAndDisposeContainer();
    }

    // constructor
    public EpUserPwdContEditView(ApplicationHome applicationHome, Map<String, Object> parametersMap) {
        // The order matters: initComponents creates every field, postInit wires actions and text
        // onto them, and defValue fills them with data.
        initComponents();
        postInit();
        defValue(parametersMap);
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Exposes the same Cancel action bound to the button and to Escape, so outside code can
     * trigger an identical cancel.
     */
    public AbstractAction getCancelAction() {
        return cancelAction;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">    
    private void initComponents() {

        // The two dummy labels have no text. They sit above and below the content and stretch to
        // Short.MAX_VALUE across the width, padding the form.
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

        userIdLabel.setFont(new Font("SansSerif", 1, 12));
        userIdLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        userIdLabel.setText("User ID:");
        userIdLabel.setMaximumSize(new Dimension(120, 23));
        userIdLabel.setMinimumSize(new Dimension(120, 23));
        userIdLabel.setName("userIdLabel");
        userIdLabel.setPreferredSize(new Dimension(120, 23));
        userIdTextField.setEditable(false);
        userIdTextField.setFont(new Font("SansSerif", 0, 12));
        userIdTextField.setMaximumSize(new Dimension(80, 23));
        userIdTextField.setMinimumSize(new Dimension(80, 23));
        userIdTextField.setName("userIdTextField");
        userIdTextField.setPreferredSize(new Dimension(80, 23));
        userNameLabel.setFont(new Font("SansSerif", 1, 12));
        userNameLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        userNameLabel.setText("User Name:");
        userNameLabel.setMaximumSize(new Dimension(120, 23));
        userNameLabel.setMinimumSize(new Dimension(120, 23));
        userNameLabel.setName("remarkLabel");
        userNameLabel.setPreferredSize(new Dimension(120, 23));
        userNameTextField.setEditable(false);
        userNameTextField.setFont(new Font("SansSerif", 0, 12));
        userNameTextField.setName("docIdTextField");
        userNameTextField.setPreferredSize(new Dimension(120, 23));
        pwdForceChangeLabel.setFont(new Font("SansSerif", 1, 12));
        pwdForceChangeLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        pwdForceChangeLabel.setText("Pwd Force Change:");
        pwdForceChangeLabel.setMaximumSize(new Dimension(120, 23));
        pwdForceChangeLabel.setMinimumSize(new Dimension(120, 23));
        pwdForceChangeLabel.setName("pwdForceChangeLabel");
        pwdForceChangeLabel.setPreferredSize(new Dimension(120, 23));
        pwdForceChangeCheckBox.setMaximumSize(new Dimension(23, 23));
        pwdForceChangeCheckBox.setMinimumSize(new Dimension(23, 23));
        pwdForceChangeCheckBox.setName("pwdForceChangeCheckBox");
        pwdForceChangeCheckBox.setOpaque(false);
        pwdForceChangeCheckBox.setPreferredSize(new Dimension(23, 23));
        pwdLockFlgLabel.setFont(new Font("SansSerif", 1, 12));
        pwdLockFlgLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        pwdLockFlgLabel.setText("Pwd Lock Flag:");
        pwdLockFlgLabel.setMaximumSize(new Dimension(120, 23));
        pwdLockFlgLabel.setMinimumSize(new Dimension(120, 23));
        pwdLockFlgLabel.setName("blockFlgLabel");
        pwdLockFlgLabel.setPreferredSize(new Dimension(120, 23));
        pwdLockFlgCheckBox.setMaximumSize(new Dimension(23, 23));
        pwdLockFlgCheckBox.setMinimumSize(new Dimension(23, 23));
        pwdLockFlgCheckBox.setName("blockFlgCheckBox");
        pwdLockFlgCheckBox.setOpaque(false);
        pwdLockFlgCheckBox.setPreferredSize(new Dimension(23, 23));
        okButton.setText("OK");
        cancelButton.setText("Cancel");
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // The horizontal layout puts the id and name labels and fields on the left and the two
        // flag rows on the right, 43 pixels further over. The OK and Cancel buttons, 90 pixels
        // wide each, start 221 pixels from the edge.
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(dummyLabel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addGroup(layout.createSequentialGroup().addGap(221, 221, 221).addComponent(okButton, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(cancelButton, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE).addContainerGap(222, Short.MAX_VALUE)).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(userNameLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE).addComponent(userIdLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(userNameTextField, GroupLayout.DEFAULT_SIZE, 150, GroupLayout.PREFERRED_SIZE).addComponent(userIdTextField, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)).addGap(43, 43, 43).addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(pwdLockFlgLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pwdLockFlgCheckBox, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)).addGroup(layout.createSequentialGroup().addComponent(pwdForceChangeLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(pwdForceChangeCheckBox, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE))).addGap(0, 0, Short.MAX_VALUE)).addComponent(dummyLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)).addContainerGap()));
        // The vertical layout has two 23-pixel rows. The first pairs the id with the force-change
        // flag, and the second pairs the name with the lock flag after a 2-pixel gap. The button
        // row follows 18 pixels lower.
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(dummyLabel1).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(userIdLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addComponent(userIdTextField, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(pwdForceChangeLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addComponent(pwdForceChangeCheckBox, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))).addGap(2, 2, 2).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(userNameLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addComponent(userNameTextField, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addComponent(pwdLockFlgLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE).addComponent(pwdLockFlgCheckBox, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)).addGap(18, 18, 18).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(cancelButton).addComponent(okButton)).addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED).addComponent(dummyLabel2).addGap(0, 0, 0)));
    }// </editor-fold>
    // Variables declaration
    private JButton cancelButton;
    private JLabel dummyLabel1;
    private JLabel dummyLabel2;
    private JButton okButton;
    public JCheckBox pwdForceChangeCheckBox;
    public JLabel pwdForceChangeLabel;
    public JCheckBox pwdLockFlgCheckBox;
    public JLabel pwdLockFlgLabel;
    public JLabel userIdLabel;
    public JTextField userIdTextField;
    public JLabel userNameLabel;
    public JTextField userNameTextField;
    // End of variables declaration
}
