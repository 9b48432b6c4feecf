/*
 * Modal Swing dialog where a cashier enters a voucher ID and presses OK or Enter to redeem it for
 * the given SamasPayment, using SgneapubCfhpApi.redeem when payType is PAYTYPE_SGNAEPUB2 and
 * SgneapubApi.pay otherwise. The constructor runs preInit, initComponents and postInit in that
 * order, so the widgets exist before key bindings and listeners are attached to them. A successful
 * redemption stores label, voucherId and voucherValue, clears cancelled and disposes the dialog.
 * Because the dialog is modal, a caller that shows it regains control only after dispose and then
 * reads isCancelled and the getters.
 */
package com.solrolin.app.sapay.ui;

import com.bririren.epbsgneapub.SgneapubApi;
import com.bririren.epbsgneapub.SgneapubCfhpApi;
import com.bririren.epbsgneapub.beans.Skuline;
import com.bririren.pst.entity.EpMsg;
import com.bririren.pst.entity.SamasPayment;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbApplication;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbmsg.EpbSimpleMessenger;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

public class SaVoucherDialog extends JDialog implements EpbApplication {

    public final static String MSG_ID_1 = "You must input Voucher ID!";
    public final static String MSG_ID_2 = "Invalid voucher ID!";
    public final static String MSG_ID_3 = "Please input voucher amount";
    public final static String MSG_ID_4 = "You pay more than the must pay amount";

    public String getAppCode() {
        return "POSN";
    }

    public void overWriteApplicationHomeVariable(ApplicationHomeVariable ahv) {
        EpbApplicationUtility.copyApplicationHomeVariable(ahv, applicationHomeVariable);
    }

    public void setParameters(Map<String, Object> parameters) {
        EpbApplicationUtility.copyParameters(parameters, parameterMap);
    }

    public Container getApplicationView() {
        return this;
    }

    /**
     * Always null; results are exposed only through the getters and isCancelled.
     */
    @Override
    public Map<String, Object> getOutputs() {
        return null;
    }
    private final static String EMPTY = "";
    private final static String COMMA = ",";
    private final Map<String, Object> parameterMap = new HashMap<>();
    private final ApplicationHomeVariable applicationHomeVariable = new ApplicationHomeVariable();
    /**
     * Starts true and is set false only after a successful redemption in doCheckForOK, so closing
     * by Esc, by Exit or before any success reports cancelled.
     */
    private boolean cancelled = true;
    private final BigDecimal mustPay;
    private final SamasPayment samasPayment;
    private final List<Skuline> skulineList = new ArrayList<>();
    /**
     * Compared against PAYTYPE_SGNAEPUB2 in doCheckForOK, where any other value takes the
     * SgneapubApi branch; the amount preview runs only when it equals PAYTYPE_SGNAEPUB.
     */
    private final int payType;
    private String voucherId;
    private String label;
    private String voucherValue;
    /**
     * Generated once per dialog in the constructor, so every OK press in the same dialog sends the
     * same key to SgneapubCfhpApi.redeem, including retries after a failed response.
     */
    private String idempotencyKey;

    public String getVoucherId() {
        return voucherId;
    }

    public String getLabel() {
        return label;
    }

    public String getVoucherValue() {
        return voucherValue;
    }

    public boolean isCancelled() {
        return cancelled;
    }
    public final static int PAYTYPE_SGNAEPUB = 0;
    public final static int PAYTYPE_SGNAEPUB2 = 1;

    /**
     * Null skulineList fails at addAll; mustPay and samasPayment are stored as given and used only
     * when OK is pressed.
     */
    public SaVoucherDialog(int payType, SamasPayment samasPayment, BigDecimal mustPay, List<Skuline> skulineList) {
        super(EpbSharedObjects.getShellFrame(), true);
        preInit();
        initComponents();
        this.mustPay = mustPay;
        this.payType = payType;
        UUID uuid4 = UUID.randomUUID();
        idempotencyKey = uuid4 + "";
        this.samasPayment = samasPayment;
        // Copies the caller's elements into this dialog's own list, so later adds or removes on
        // the caller's list do not change the SKUs sent.
        this.skulineList.addAll(skulineList);
        // Overrides the DISPOSE_ON_CLOSE set in initComponents, so the window's close button does
        // nothing and only Esc, Exit or a successful OK disposes the dialog.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        setLocationRelativeTo(null);
        postInit();
    }

    private void preInit() {
        EpbApplicationUtility.initializeApplicationHomeVariable(applicationHomeVariable,
                EpbSharedObjects.getOrgId(),
                EpbSharedObjects.getLocId(),
                EpbSharedObjects.getCharset(),
                EpbSharedObjects.getUserId(),
                getAppCode());
    }

    private void postInit() {
        EpbApplicationUtility.applyUiProperties(applicationHomeVariable.getHomeUserId(), this);
        setupTriggers();
        voucherTextField.setSelectionStart(0);
        // Starts with no error text, since the label is given none in initComponents and
        // doCheckForOK fills it only on validation failure.
        errorMsgLabel.setText(EMPTY);
    }

    /**
     * Binds Enter to OK and Esc to Exit, and fills the read-only amount field from the voucher ID
     * prefix as the user types.
     */
    private void setupTriggers() {
        setButtonDefaultLink(KeyEvent.VK_ENTER, "ENTER", okButton, false);
        setButtonDefaultLink(KeyEvent.VK_ESCAPE, "ESC", exitButton, false);
        // All three key events call the same method; Swing notifies keyPressed and keyTyped before
        // the typed character reaches the field, so keyReleased is the call that sees the updated
        // text.
        voucherTextField.addKeyListener(new KeyListener() {
            @Override
            public void keyPressed(KeyEvent e) {
                setSvAmount();
            }

            @Override
            public void keyTyped(KeyEvent e) {
                setSvAmount();
            }

            @Override
            public void keyReleased(KeyEvent e) {
                setSvAmount();
            }

            // Preview only: doCheckForOK never reads amountTextField. Example: typing an ID
            // beginning "NEA2-" shows 150, clearing the field empties it, and an ID matching none
            // of the three prefixes leaves the last amount in place.
            private void setSvAmount() {
                if (PAYTYPE_SGNAEPUB == payType) {
                    String id = voucherTextField.getText();
                    if (id == null || id.isEmpty()) {
                        amountTextField.setText("");
                    } else if (id.startsWith("NEA1-")) {
                        amountTextField.setText("25");
                    } else if (id.startsWith("NEA2-")) {
                        amountTextField.setText("150");
                    } else if (id.startsWith("NEA3-")) {
                        amountTextField.setText("50");
                    }
                }
            }
        });
    }

        /**
     * 定义内部的按键反应类
     *
     */
   class MyActionListener extends AbstractAction {

        /**
         * The name doubles as Action.NAME, which actionPerformed reads back as "Name" to decide
         * between exit and OK.
         */
        MyActionListener(String name) {
            super(name);
        }

        /**
         * Runs for both the key binding and a mouse click, because setButtonDefaultLink registers
         * the same action as the button's ActionListener; a name other than "ESC" or "ENTER" does
         * nothing.
         */
        @Override
        public void actionPerformed(ActionEvent evt) {
            if (getValue("Name").equals("ESC")) { //对应键盘的ESC键
                doCheckForExit();
            } else if (getValue("Name").equals("ENTER")) { //对应键盘的ENTER键
                doCheckForOK();
            }
        }
    }
    /**
     * Handles key bindings.
     */
    private void setButtonDefaultLink(int key, String keyName, JButton button, boolean pad) {
        // Each button has its own InputMap and ActionMap, so reusing the same action key for both
        // buttons causes no clash.
        String theAction = "theAction";
        // With pad false the stroke fires on key press rather than release.
        KeyStroke keyStroke = KeyStroke.getKeyStroke(key, 0, pad);
        Action myAction = new MyActionListener(keyName);
        // WHEN_IN_FOCUSED_WINDOW makes Enter and Esc work while focus is in the voucher text
        // field, not only on the button.
        button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, theAction);
        button.getActionMap().put(theAction, myAction);
        button.addActionListener(myAction);
    }

    /**
     * On any failure the dialog stays open with cancelled unchanged, so the user can edit the ID
     * and press OK again.
     */
    public void doCheckForOK() {
        errorMsgLabel.setText(EMPTY);
        String voucher = voucherTextField.getText();
        // A blank or whitespace-only ID is rejected, but a valid ID is sent untrimmed, keeping any
        // surrounding spaces.
        if (voucher == null || voucher.trim().length() == 0) {
            // The literal fallback passed here matches the MSG_ID_1 constant, and the returned
            // text is shown in the red error label instead of a popup.
            EpMsg epMsg = EpbCommonQueryUtility.getMessage(
                    applicationHomeVariable.getHomeCharset(),
                    applicationHomeVariable.getHomeAppCode(),
                    SaVoucherDialog.class.getSimpleName(),
                    "MSG_ID_1", "You must input Voucher ID!", null);
            errorMsgLabel.setText(epMsg.getMsg());
            return;
        }

        if (PAYTYPE_SGNAEPUB2 == payType) {
            LOG.info("Pay with SGNAEPUB2");
            String skus = EMPTY;
            // Joins stock IDs with commas, e.g. lines A, B, C give "A,B,C"; an empty list sends an
            // empty string.
            for (Skuline skuline : skulineList) {
                skus = (skus == null || skus.length() == 0) ? skuline.getStkId() : (skus + COMMA + skuline.getStkId());
            }
            String branchCode = EpbSharedObjects.getLocId();
            String posID = EpbSharedObjects.getSiteNum();
            String cashier = EpbSharedObjects.getUserId();
            // Concatenation with the empty string turns the record key into the text receipt
            // number the API expects.
            String receiptNumber = samasPayment.getMasRecKey() + EMPTY;
            Map<String, String> responseMap = SgneapubCfhpApi.redeem(idempotencyKey, voucher, branchCode, posID, cashier, receiptNumber, skus);
            // Success means exactly msgId "OK"; any other value, or a missing one, shows the
            // response's msg text in a popup and returns before the result fields change.
            if (!"OK".equals(responseMap.get("msgId"))) {
                LOG.info(samasPayment.getMasRecKey() + " Failed to redeem, redeem info is " + voucher + "," + samasPayment.getRef1() + ",redeem money is " + samasPayment.getPayReceive());
                EpbSimpleMessenger.showSimpleMessage(responseMap.get("msg"));
                return;
            } else {
                LOG.info(samasPayment.getMasRecKey() + " redeem OK, redeem info is " + voucher + "," + samasPayment.getRef1() + ",redeem money is " + samasPayment.getPayReceive());
            }
            // In this branch the stored voucher ID is the text the user typed, while the label
            // comes from the "transaction" entry.
            label = responseMap.get("transaction");
            voucherId = voucher;
            voucherValue = responseMap.get("voucher_value");
        } else {
            LOG.info("Pay with SGNAEPUB");
            // Sends the record key as text, the payment date and pm ID, the typed voucher,
            // mustPay, the full SKU line objects and the home user ID, rather than the
            // comma-joined stock IDs used by the other branch.
            Map<String, String> responseMap = SgneapubApi.pay(samasPayment.getMasRecKey() + EMPTY, samasPayment.getPayDate(), samasPayment.getPmId(), voucher, mustPay, skulineList, applicationHomeVariable.getHomeUserId());
            if (!"OK".equals(responseMap.get("msgId"))) {
                LOG.info(samasPayment.getMasRecKey() + " Failed to redeem, redeem info is " + voucher + "," + samasPayment.getRef1() + ",redeem money is " + samasPayment.getPayReceive());
                EpbSimpleMessenger.showSimpleMessage(responseMap.get("msg"));
                return;
            } else {
                LOG.info(samasPayment.getMasRecKey() + " redeem OK, redeem info is " + voucher + "," + samasPayment.getRef1() + ",redeem money is " + samasPayment.getPayReceive());
            }
            label = responseMap.get("label");
            // Unlike the other branch, voucherId here comes from the response, not the typed text.
            voucherId = responseMap.get("voucher_id");
            voucherValue = responseMap.get("voucher_value");
        }
        // Set only after one of the branches has filled label, voucherId and voucherValue, so a
        // non-cancelled result always carries response data.
        cancelled = false;
        dispose();
    }

    /**
     * Leaves the result fields as they were; callers should check isCancelled before reading them.
     */
    public void doCheckForExit() {
        cancelled = true;
        dispose();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        dualLabel1 = new JLabel();
        voucherIdLabel = new JLabel();
        voucherTextField = new JTextField();
        errorMsgLabel = new JLabel();
        okButton = new JButton();
        exitButton = new JButton();
        dualLabel2 = new JLabel();
        amountLabel = new JLabel();
        amountTextField = new JTextField();

        // Replaced by DO_NOTHING_ON_CLOSE once the constructor continues past this method.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        voucherIdLabel.setFont(new Font("SansSerif", 1, 18)); // NOI18N
        voucherIdLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        voucherIdLabel.setText("Voucher ID:");
        voucherIdLabel.setMaximumSize(new Dimension(120, 46));
        voucherIdLabel.setMinimumSize(new Dimension(120, 46));
        voucherIdLabel.setName("posNoLabel");
        voucherIdLabel.setPreferredSize(new Dimension(120, 46));

        voucherTextField.setFont(new Font("SansSerif", 1, 18)); // NOI18N

        errorMsgLabel.setFont(new Font("SansSerif", 1, 18)); // NOI18N
        errorMsgLabel.setForeground(new Color(255, 0, 0));
        errorMsgLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        errorMsgLabel.setMaximumSize(new Dimension(120, 46));
        errorMsgLabel.setMinimumSize(new Dimension(120, 46));
        errorMsgLabel.setName("posNoLabel");
        errorMsgLabel.setPreferredSize(new Dimension(120, 46));

        okButton.setFont(new Font("SansSerif", 1, 13)); // NOI18N
        okButton.setText("OK (Enter)");
        okButton.setMaximumSize(new Dimension(100, 23));
        okButton.setMinimumSize(new Dimension(100, 23));
        okButton.setPreferredSize(new Dimension(100, 23));
        // The handler called here has an empty body; the OK behaviour comes from the action that
        // setButtonDefaultLink also adds to this button.
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        exitButton.setFont(new Font("SansSerif", 1, 13)); // NOI18N
        exitButton.setText("Exit(Esc)");
        exitButton.setMaximumSize(new Dimension(100, 23));
        exitButton.setMinimumSize(new Dimension(100, 23));
        exitButton.setPreferredSize(new Dimension(100, 23));
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });

        amountLabel.setFont(new Font("SansSerif", 1, 18)); // NOI18N
        amountLabel.setHorizontalAlignment(SwingConstants.TRAILING);
        amountLabel.setText("Amount:");
        amountLabel.setMaximumSize(new Dimension(120, 46));
        amountLabel.setMinimumSize(new Dimension(120, 46));
        amountLabel.setName("posNoLabel");
        amountLabel.setPreferredSize(new Dimension(120, 46));

        // Read-only so that only the voucher ID key listener fills it.
        amountTextField.setEditable(false);
        amountTextField.setFont(new Font("SansSerif", 1, 18)); // NOI18N

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Label column 120 wide beside a 200-wide field in the ID and amount rows; the buttons sit
        // 84 in from the edge at 100 wide each, and the error label stretches across the row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(dualLabel1, GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE)
            .addComponent(dualLabel2, GroupLayout.DEFAULT_SIZE, 374, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(Alignment.LEADING)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING, false)
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(voucherIdLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(voucherTextField, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createSequentialGroup()
                            .addGap(84, 84, 84)
                            .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(exitButton, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                        .addGroup(layout.createSequentialGroup()
                            .addContainerGap()
                            .addComponent(errorMsgLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, 120, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(amountTextField, GroupLayout.PREFERRED_SIZE, 200, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        // Top to bottom: dualLabel1, the ID row and amount row 30 high each with 2-pixel gaps, the
        // error label, the 25-high button row, then dualLabel2; no text is set on either dualLabel
        // here.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(dualLabel1)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(voucherIdLabel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                    .addComponent(voucherTextField, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(amountLabel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                    .addComponent(amountTextField, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addComponent(errorMsgLabel, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(Alignment.CENTER)
                    .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                    .addComponent(exitButton, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(dualLabel2))
        );

        // Sizes the dialog to the layout before the constructor centres it on screen.
        pack();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
    }

    private void exitButtonActionPerformed(ActionEvent evt) {
    }

    public JLabel amountLabel;
    public JTextField amountTextField;
    public JLabel dualLabel1;
    public JLabel dualLabel2;
    public JLabel errorMsgLabel;
    public JButton exitButton;
    public JButton okButton;
    public JLabel voucherIdLabel;
    public JTextField voucherTextField;
    private static final org.apache.commons.logging.Log LOG = org.apache.commons.logging.LogFactory.getLog(com.solrolin.app.sapay.ui.SaVoucherDialog.class);
}
