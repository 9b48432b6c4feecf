/*
 * Provides a panel, not a window, for editing the changeable fields of one general ledger line.
 * The caller places it in a window, shows it, then reads isCancelled and the getters. The
 * constructor fills a checkbox and one text field per TEXT_KEYS entry from the map and shows
 * REC_KEY with the block user and date as read-only text. OK checks both amounts and rejects ^
 * before it clears the cancelled flag and disposes the enclosing window; Cancel sets the flag and
 * closes. getCancelAction lets the caller bind the same cancel to other keys.
 */
package com.solrolin.app.gldtl;

import com.bririren.framework.ApplicationHome;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The form that edits the changeable fields of a general ledger line: the block flag with its
 * reason, the references, the analysis codes and the source amounts. It opens filled from the
 * values of the map (keyed by column name); OK and Cancel close the window that holds it. OK
 * refuses an amount that is not a number and a field that holds ^.
 */
public class GldtlEditDialog extends JPanel {

    /**
     * Fixes both the on-screen order and the order of the ^ check. getText and getAmount look keys
     * up here, so a getter whose key is removed fails with a NullPointerException.
     */
    private static final String[] TEXT_KEYS = {"ITEM_REF", "DESCRIPTION", "BLOCK_REASON", "ANA_ID1", "ANA_ID2", "ANA_ID3", "ANA_ID4",
        "ANA_ID5", "ANA_ID6", "ANA_ID7", "ANA_ID8", "ANA_ID9", "ANA_ID10", "DEPT_ID", "PROJ_ID", "CS_ID", "EMP_ID", "CURR_SRC_AMT",
        "SRC_AMT", "PAY_REF", "REF1", "REF2", "REF3", "REF4", "REMARK"};
    private final Map<String, JTextField> textFields = new LinkedHashMap<>();
    private final JCheckBox blockFlgCheckBox = new JCheckBox("Blocked");
    private final JLabel messageLabel = new JLabel(" ");
    private final JButton okButton = new JButton();
    private final JButton cancelButton = new JButton();
    /**
     * True until OK passes both checks. Closing the window any other way leaves it true.
     */
    private boolean cancelled = true;
    private final Action okAction = new AbstractAction("OK") {
        @Override
        public void actionPerformed(ActionEvent e) {
            // The amounts are checked first. The first failure shows its message and keeps the
            // window open: "12.50" passes, "12,50" fails, and an empty field passes as null.
            for (String key : new String[]{"CURR_SRC_AMT", "SRC_AMT"}) {
                try {
                    getAmount(key);
                } catch (NumberFormatException ex) {
                    messageLabel.setText(key + " is not a number");
                    return;
                }
            }
            // A ^ would split the KEY^=^value parameters that the server is sent.
            for (Map.Entry<String, JTextField> entry : textFields.entrySet()) {
                // Checked in TEXT_KEYS order. Only the first offending field is reported.
                if (entry.getValue().getText().contains("^")) {
                    messageLabel.setText(entry.getKey() + " may not hold ^");
                    return;
                }
            }
            cancelled = false;
            close();
        }
    };
    private final Action cancelAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent e) {
            cancelled = true;
            close();
        }
    };

    public GldtlEditDialog(ApplicationHome applicationHome, Map<String, Object> parameterMap) {
        super(new BorderLayout(4, 4));
        setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        // Zero rows means as many as needed; four columns give two label and field pairs per row.
        // With the checkbox and 25 text keys, that is 26 pairs in 13 rows.
        JPanel fieldPanel = new JPanel(new GridLayout(0, 4, 6, 2));
        blockFlgCheckBox.setName("BLOCK_FLG");
        // Only a Character 'Y' ticks the box. A null or a String "Y" leaves it clear.
        blockFlgCheckBox.setSelected(Character.valueOf('Y').equals(parameterMap.get("BLOCK_FLG")));
        fieldPanel.add(new JLabel("BLOCK_FLG"));
        fieldPanel.add(blockFlgCheckBox);
        for (String key : TEXT_KEYS) {
            Object value = parameterMap.get(key);
            // toPlainString keeps an amount like 1E+3 as 1000 in the field, and other types use
            // toString. A null value gives an empty field.
            JTextField textField = new JTextField(value == null ? "" : value instanceof BigDecimal ? ((BigDecimal) value).toPlainString()
                    : value.toString(), 14);
            textField.setName(key);
            textFields.put(key, textField);
            fieldPanel.add(new JLabel(key));
            fieldPanel.add(textField);
        }
        // A missing REC_KEY shows as the text null, while a missing block user or date shows as
        // nothing.
        add(new JLabel("REC_KEY " + parameterMap.get("REC_KEY") + "    blocked by " + (parameterMap.get("BLOCK_USER_ID") == null ? ""
                : parameterMap.get("BLOCK_USER_ID")) + " " + (parameterMap.get("BLOCK_DATE") == null ? "" : parameterMap.get("BLOCK_DATE"))),
                BorderLayout.NORTH);
        add(fieldPanel, BorderLayout.CENTER);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(messageLabel);
        okButton.setName("ok");
        cancelButton.setName("cancel");
        okButton.setAction(okAction);
        cancelButton.setAction(cancelAction);
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    private void close() {
        // Without an enclosing window nothing is disposed. The cancelled flag is already set by
        // then.
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null) {
            window.dispose();
        }
    }

    public Action getCancelAction() {
        return cancelAction;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * Detaches the buttons from the actions; the values entered stay readable.
     */
    public void cleanup() {
        // Only the buttons drop their actions. The text fields and checkbox keep their values, so
        // the getters still work afterwards.
        okButton.setAction(null);
        cancelButton.setAction(null);
    }

    private String getText(String key) {
        // Trimmed, so a field of spaces reads as the empty string.
        return textFields.get(key).getText().trim();
    }

    private BigDecimal getAmount(String key) {
        // Blank gives null. Otherwise the trimmed text is parsed, so " 12.5 " gives 12.5 and
        // non-numeric text throws NumberFormatException, which okAction catches to reject it.
        return getText(key).length() == 0 ? null : new BigDecimal(getText(key));
    }

    public Character getBlockFlg() {
        // Never null: the checkbox state maps to 'Y' or 'N'.
        return blockFlgCheckBox.isSelected() ? 'Y' : 'N';
    }

    public String getItemRef() {
        return getText("ITEM_REF");
    }

    public String getDescription() {
        return getText("DESCRIPTION");
    }

    public String getBlockReason() {
        return getText("BLOCK_REASON");
    }

    public String getAnaId1() {
        return getText("ANA_ID1");
    }

    public String getAnaId2() {
        return getText("ANA_ID2");
    }

    public String getAnaId3() {
        return getText("ANA_ID3");
    }

    public String getAnaId4() {
        return getText("ANA_ID4");
    }

    public String getAnaId5() {
        return getText("ANA_ID5");
    }

    public String getAnaId6() {
        return getText("ANA_ID6");
    }

    public String getAnaId7() {
        return getText("ANA_ID7");
    }

    public String getAnaId8() {
        return getText("ANA_ID8");
    }

    public String getAnaId9() {
        return getText("ANA_ID9");
    }

    public String getAnaId10() {
        return getText("ANA_ID10");
    }

    public String getDeptId() {
        return getText("DEPT_ID");
    }

    public String getProjId() {
        return getText("PROJ_ID");
    }

    public String getCsId() {
        return getText("CS_ID");
    }

    public String getEmpId() {
        return getText("EMP_ID");
    }

    public BigDecimal getCurrSrcAmt() {
        return getAmount("CURR_SRC_AMT");
    }

    public BigDecimal getSrcAmt() {
        return getAmount("SRC_AMT");
    }

    public String getPayRef() {
        return getText("PAY_REF");
    }

    public String getRef1() {
        return getText("REF1");
    }

    public String getRef2() {
        return getText("REF2");
    }

    public String getRef3() {
        return getText("REF3");
    }

    public String getRef4() {
        return getText("REF4");
    }

    public String getRemark() {
        return getText("REMARK");
    }
}
