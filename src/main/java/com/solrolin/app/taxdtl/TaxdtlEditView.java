/*
 * Lets a user edit one tax detail line in a Swing form, starting from the values a caller passes
 * in a key-to-value map and handing back the edited values through typed getters after the form
 * closes. The constructor builds and lays out the widgets in initComponents, then postInit
 * localizes the labels, fills the tax type, tax sign and currency combo boxes from database
 * queries, attaches listeners and finally loads the map values into the fields. Document listeners
 * keep three derived amounts in step: source currency amount times currency rate gives the source
 * amount, source currency amount times tax rate over 100 gives the currency amount, and currency
 * amount times currency rate gives the amount. Editing the tax id, location id or return id looks
 * up a display name, and choosing a currency fetches that day's rate, which in turn re-runs the
 * calculations. Callers read isCancelled after the container is disposed to decide whether the
 * getters hold accepted values.
 */
package com.solrolin.app.taxdtl;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.BundleControl;
import com.bririren.framework.View;
import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.EpCurr;
import com.bririren.pst.entity.EpLoc;
import com.bririren.pst.entity.EpSysConstant;
import com.bririren.pst.entity.EpSysConstantLang;
import com.bririren.pst.entity.EpTax;
import com.bririren.pst.entity.PosReturnMas;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epblovext.ui.GeneralLovButton;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbsct.ui.GeneralSystemConstantComboBox;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbtls.maths.Calculator;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.beansbinding.AutoBinding.UpdateStrategy;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.beansbinding.ELProperty;
import org.jdesktop.swingx.JXDatePicker;

/**
 * Extends the framework View, which supplies the Enter and Escape key strokes and
 * cleanUpAndDisposeContainer used here. A caller constructs it with an ApplicationHome and a
 * parameter map, shows it, and after it closes checks isCancelled before reading the getters.
 */
public class TaxdtlEditView extends View {

    /**
     * Used only by the two name lookups; the amount calculations log through java.util.logging
     * instead.
     */
    private static final Log LOG = LogFactory.getLog(TaxdtlEditView.class);
    /**
     * Loaded from the "taxdtl" bundle with the application bundle control; it supplies the action
     * names, every label text set in postInit and the cancel date message.
     */
    private final ResourceBundle bundle;
    private final Action okAction;
    private final AbstractAction cancelAction;
    /**
     * A private copy of the caller's map, filled in the constructor. ORG_ID must be present for
     * the currency query and all rate and rounding calls, TAX_TYPE for the tax lookup, and
     * TAX_SIGN for defValue.
     */
    private final Map<String, Object> parametersMap;
    /**
     * Starts true and becomes false only when doOK passes its check, so closing the container any
     * other way reports a cancel.
     */
    private boolean cancelled;
    /**
     * Gives the location and organisation ids handed to the location and tax LOV buttons in
     * postInit.
     */
    final ApplicationHome applicationHome;

    /**
     * Widgets must exist before postInit touches them, so initComponents runs first; the map is
     * copied before both because customizeUI and defValue read it.
     */
    public TaxdtlEditView(ApplicationHome applicationHome, Map<String, Object> parametersMap) {
        this.bundle = ResourceBundle.getBundle("taxdtl", BundleControl.getAppBundleControl());
        // The caller's map is copied with putAll further down, so later changes to it do not reach
        // this view and this view never writes back into it.
        this.parametersMap = new HashMap();

        // Default result is a cancel until the OK path clears it.
        this.cancelled = true;
        this.applicationHome = applicationHome;
        this.okAction = new AbstractAction(this.bundle.getString("ACTION_OK")) {
            public void actionPerformed(ActionEvent e) {
                TaxdtlEditView.this.doOK();
            }
        };
        this.cancelAction = new AbstractAction(this.bundle.getString("ACTION_CANCEL")) {
            public void actionPerformed(ActionEvent e) {
                TaxdtlEditView.this.doCancel();
            }
        };
        this.parametersMap.putAll(parametersMap);
        // postInit depends on every field created here and on the binding group being bound.
        this.initComponents();
        this.postInit();
    }

    /**
     * Nothing to release; the container is disposed through cleanUpAndDisposeContainer in doOK and
     * doCancel.
     */
    public void cleanup() {
    }

    /**
     * Meaningful after the container closes: false only when OK was accepted, true for Cancel,
     * Escape or any other close.
     */
    public boolean isCancelled() {
        return this.cancelled;
    }

    /**
     * Exposed so the hosting container can run the same cancel path, which sets cancelled and
     * disposes the container.
     */
    public AbstractAction getCancelAction() {
        return this.cancelAction;
    }

    public String getDescription() {
        return this.descriptionTextField.getText();
    }

    /**
     * Maps the check box to the one-letter flag: checked gives 'Y', anything else 'N'.
     */
    public Character getCancelFlg() {
        return Character.valueOf(this.cancelFlgCheckBox.isSelected() ? 'Y' : 'N');
    }

    public String getTaxRef() {
        return this.taxRefTextField.getText();
    }

    public String getTaxRef1() {
        return this.taxRef1TextField.getText();
    }

    public String getTaxRef2() {
        return this.taxRef2TextField.getText();
    }

    public String getTaxRef3() {
        return this.taxRef3TextField.getText();
    }

    public String getTaxRef4() {
        return this.taxRef4TextField.getText();
    }

    public String getRemark() {
        return this.remarkTextArea.getText();
    }

    public String getTaxId() {
        return this.taxIdTextField.getText();
    }

    /**
     * Grouping commas are removed before parsing, so "1,234.5" gives 1234.5. An empty field throws
     * NumberFormatException, as do the other BigDecimal getters.
     */
    public BigDecimal getTaxRate() {
        return new BigDecimal(this.taxRateTextField.getText().replaceAll(",", ""));
    }

    /**
     * Same comma stripping and parse rule as getTaxRate, applied to the source currency amount the
     * user typed.
     */
    public BigDecimal getSrcCurrAmt() {
        return new BigDecimal(this.srcCurrAmtTextField.getText().replaceAll(",", ""));
    }

    /**
     * Returns the derived source amount; after recalculation it holds plain BigDecimal text with
     * no commas.
     */
    public BigDecimal getSrcAmt() {
        return new BigDecimal(this.srcAmtTextField.getText().replaceAll(",", ""));
    }

    /**
     * Returns the tax amount in the line's currency, written by calculateCurrAmt through the
     * amount format.
     */
    public BigDecimal getCurrAmt() {
        return new BigDecimal(this.currAmtTextField.getText().replaceAll(",", ""));
    }

    /**
     * Returns the derived amount written by calculateAmt, plain BigDecimal text after any
     * recalculation.
     */
    public BigDecimal getAmt() {
        return new BigDecimal(this.amtTextField.getText().replaceAll(",", ""));
    }

    /**
     * Only the text "+" yields '+'; any other selected item yields '-'. A null selection throws on
     * toString.
     */
    public Character getTaxSign() {
        return Character.valueOf("+".equals(this.taxSignComboBox.getSelectedItem().toString()) ? '+' : '-');
    }

    /**
     * Needs a selected currency; the combo box holds the ids queried for ORG_ID in customizeUI.
     */
    public String getCurrId() {
        return this.currIdComboBox.getSelectedItem().toString();
    }

    /**
     * Reads the rate as shown, which is either loaded from CURR_RATE or fetched by
     * selectCurrChanged.
     */
    public BigDecimal getCurrRate() {
        return new BigDecimal(this.currRateTextField.getText().replaceAll(",", ""));
    }

    public String getTaxInvNo() {
        return this.taxInvNoTextField.getText();
    }

    public String getLocId() {
        return this.locIdTextField.getText();
    }

    public String getReturnId() {
        return this.returnIdTextField.getText();
    }

    /**
     * Returns null when no cancel date is picked; doOK rejects that only when the cancel flag is
     * 'Y'.
     */
    public Date getCancelDate() {
        return this.cancelDateDatePicker.getDate();
    }

    /**
     * May be null; nothing here requires a reference date.
     */
    public Date getRefDate() {
        return this.refDateDatePicker.getDate();
    }

    /**
     * The steps run in a fixed order: labels after initComponents so bundle text replaces the
     * layout defaults, combo contents before listeners, and listeners before defValue so loading
     * values triggers lookups and calculations.
     */
    private void postInit() {
        // The location and tax LOV buttons are scoped to the current charset, location and
        // organisation of the application home.
        this.locIdLovButton.setCharset(EpbSharedObjects.getCharset());
        this.locIdLovButton.setSpecifiedLocId(this.applicationHome.getLocId());
        this.locIdLovButton.setSpecifiedOrgId(this.applicationHome.getOrgId());
        this.taxIdLovButton.setCharset(EpbSharedObjects.getCharset());
        this.taxIdLovButton.setSpecifiedLocId(this.applicationHome.getLocId());
        this.taxIdLovButton.setSpecifiedOrgId(this.applicationHome.getOrgId());
        // setAction replaces the button text set in initComponents with the action name from the
        // bundle.
        this.okButton.setAction(this.okAction);
        this.cancelButton.setAction(this.cancelAction);
        // Enter is routed to the same OK action as the button and Escape to the cancel action,
        // through this panel's own input and action maps.
        this.getInputMap().put(KEY_STROKE_ENTER, "enter");
        this.getActionMap().put("enter", this.okAction);
        this.getInputMap().put(KEY_STROKE_ESCAPE, "escape");
        this.getActionMap().put("escape", this.cancelAction);
        // Each label's layout placeholder text is replaced by the localized string from the
        // bundle.
        this.descriptionLabel.setText(this.bundle.getString("LABEL_DESCRIPTION"));
        this.taxRefLabel.setText(this.bundle.getString("LABEL_TAX_REF"));
        this.taxRef1Label.setText(this.bundle.getString("LABEL_TAX_REF1"));
        this.taxRef2Label.setText(this.bundle.getString("LABEL_TAX_REF2"));
        this.taxRef3Label.setText(this.bundle.getString("LABEL_TAX_REF3"));
        this.taxRef4Label.setText(this.bundle.getString("LABEL_TAX_REF4"));
        this.remarkLabel.setText(this.bundle.getString("LABEL_REMARK"));
        this.cancelFlgLabel.setText(this.bundle.getString("LABEL_CANCEL_FLG"));
        this.redKeyLabel.setText(this.bundle.getString("LABEL_REC_KEY"));
        this.timeStampLabel.setText(this.bundle.getString("LABEL_TIME_STAMP"));
        this.taxTypeLabel.setText(this.bundle.getString("LABEL_TAX_TYPE"));
        this.taxIdLabel.setText(this.bundle.getString("LABEL_TAX_ID"));
        this.taxRateLabel.setText(this.bundle.getString("LABEL_TAX_RATE"));
        this.srcCurrAmtLabel.setText(this.bundle.getString("LABEL_SRC_CURR_AMT"));
        this.srcAmtLabel.setText(this.bundle.getString("LABEL_SRC_AMT"));
        this.currAmtLabel.setText(this.bundle.getString("LABEL_CURR_AMT"));
        this.amtLabel.setText(this.bundle.getString("LABEL_AMT"));
        this.taxSignLabel.setText(this.bundle.getString("LABEL_TAX_SIGN"));
        this.currIdLabel.setText(this.bundle.getString("LABEL_CURR_ID"));
        this.taxInvNoLabel.setText(this.bundle.getString("LABEL_TAX_INV_NO"));
        this.locIdLabel.setText(this.bundle.getString("LABEL_LOC_ID"));
        this.returnIdLabel.setText(this.bundle.getString("LABEL_RETURN_ID"));
        this.cancelDateLabel.setText(this.bundle.getString("LABEL_CANCEL_DATE"));
        this.refDateLabel.setText(this.bundle.getString("LABEL_REF_DATE"));
        // customizeUI fills the combo boxes before setupTriggers adds the currency listener, so
        // the first currency added does not start a rate lookup; defValue runs last so the
        // listeners react to the loaded values.
        this.customizeUI();
        this.setupTriggers();
        this.defValue(this.parametersMap);
    }

    /**
     * Fills the three combo boxes. Each keeps its raw value as the item, and a renderer shows a
     * display name from a local map that the renderer closes over.
     */
    private void customizeUI() {
        // Any items placed there earlier are cleared first so each combo box holds only the values
        // added below.
        this.taxTypeComboBox.removeAllItems();
        this.taxSignComboBox.removeAllItems();
        this.currIdComboBox.removeAllItems();
        // Sign values map to themselves, so the renderer shows "+" and "-" unchanged; getTaxSign
        // compares against that raw text.
        Map<String, String> signValueToValueNameMapping = new HashMap();
        this.taxSignComboBox.addItem("+");
        this.taxSignComboBox.addItem("-");
        signValueToValueNameMapping.put("+", "+");
        signValueToValueNameMapping.put("-", "-");
        // The renderer looks up the shown text by item value; a value missing from the map gets
        // null text and shows blank.
        this.taxSignComboBox.setRenderer(new BasicComboBoxRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                label.setText(signValueToValueNameMapping.get(value));
                return label;
            }
        });
        Map<String, String> taxTypeValueToValueNameMapping = new HashMap();
        // Tax types come from the system constant rows for table TAXDTL and column TAX_TYPE, in
        // ascending value order, which is the order they appear in the combo box.
        List epTaxMasQueryList = LocalPersistence.getResultList(EpSysConstant.class, "SELECT * FROM EP_SYS_CONSTANT WHERE TABLE_NAME = ? AND COL_NAME = ? ORDER BY VALUE ASC", new Object[]{"TAXDTL", "TAX_TYPE"});
        // With no rows the combo box stays empty and keeps its default renderer.
        if (epTaxMasQueryList != null && !epTaxMasQueryList.isEmpty()) {
            Iterator epSysConstantIterator = epTaxMasQueryList.iterator();

            while(epSysConstantIterator.hasNext()) {
                Object object = epSysConstantIterator.next();
                EpSysConstant entity = (EpSysConstant)object;
                // A language row for the value replaces the constant's own name, with
                // EpbSharedObjects.getCharset() passed as the CHARSET key. Without such a row the
                // constant's own name is kept.
                EpSysConstantLang entityLang = (EpSysConstantLang)EpbApplicationUtility.getSingleEntityBeanResult(EpSysConstantLang.class, "SELECT * FROM EP_SYS_CONSTANT_LANG WHERE TABLE_NAME = ? AND COL_NAME = ? AND VALUE = ? AND CHARSET = ? ORDER BY VALUE ASC", Arrays.asList("TAXDTL", "TAX_TYPE", entity.getValue(), EpbSharedObjects.getCharset()));
                if (entityLang != null) {
                    entity.setValueName(entityLang.getValueName());
                }

                // The raw constant value is the item, so getSelectedItem and the binding to the
                // tax LOV button both see the code, while the renderer shows the name.
                this.taxTypeComboBox.addItem(entity.getValue());
                taxTypeValueToValueNameMapping.put(entity.getValue(), entity.getValueName());
            }

            // The list is no longer needed once its values are copied into the combo box and the
            // map.
            epTaxMasQueryList.clear();
            // Installed only after the loop has filled the map the renderer reads.
            this.taxTypeComboBox.setRenderer(new BasicComboBoxRenderer() {
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    label.setText(taxTypeValueToValueNameMapping.get(value));
                    return label;
                }
            });
        }

        Map<String, String> tempCurrIdKeyValueMapping = new HashMap();
        Map<String, String> currIdToNameMapping = new HashMap();
        // Currencies are limited to the organisation in ORG_ID and ordered by id; a missing ORG_ID
        // throws here and aborts construction.
        List epCurrQueryList = LocalPersistence.getResultList(EpCurr.class, "SELECT * FROM EP_CURR WHERE ORG_ID = ?ORDER BY CURR_ID ASC", new Object[]{this.parametersMap.get("ORG_ID").toString()});
        if (epCurrQueryList != null && !epCurrQueryList.isEmpty()) {
            Iterator epCurrIterator = epCurrQueryList.iterator();

            while(epCurrIterator.hasNext()) {
                Object objects = epCurrIterator.next();
                EpCurr currObj = (EpCurr)objects;
                this.currIdComboBox.addItem(currObj.getCurrId());
                // Each id maps to itself, so the renderer shows the currency id as the visible
                // text.
                currIdToNameMapping.put(currObj.getCurrId(), currObj.getCurrId());
            }

            epCurrQueryList.clear();
            // Set only when currencies were found, like the tax type renderer above.
            this.currIdComboBox.setRenderer(new BasicComboBoxRenderer() {
                public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                    JLabel label = (JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                    label.setText(currIdToNameMapping.get(value));
                    return label;
                }
            });
        }

    }

    /**
     * Registers the listeners that recompute amounts and look up names. No listener sits on the
     * source amount, amount or tax rate fields, so writing those fields never triggers further
     * work and the update chain always ends.
     */
    private void setupTriggers() {
        this.currIdComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Only selection changes trigger a rate lookup; other action commands from the
                // combo box are ignored.
                if ("comboBoxChanged".equals(e.getActionCommand())) {
                    TaxdtlEditView.this.selectCurrChanged();
                }

            }
        });
        // The order matters: calculateCurrAmt must run before calculateAmt because the amount is
        // derived from the currency amount. Writing the currency amount also fires its own
        // listener, so calculateAmt runs once through that path and again here.
        this.srcCurrAmtTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                TaxdtlEditView.this.calculateSrcAmt();
                TaxdtlEditView.this.calculateCurrAmt();
                TaxdtlEditView.this.calculateAmt();
            }

            // Deleting text triggers the same recalculation; an emptied field fails to parse, so
            // each target is left cleared.
            public void removeUpdate(DocumentEvent e) {
                TaxdtlEditView.this.calculateSrcAmt();
                TaxdtlEditView.this.calculateCurrAmt();
                TaxdtlEditView.this.calculateAmt();
            }

            public void changedUpdate(DocumentEvent e) {
                TaxdtlEditView.this.calculateSrcAmt();
                TaxdtlEditView.this.calculateCurrAmt();
                TaxdtlEditView.this.calculateAmt();
            }
        });
        // The amount depends on the currency amount, so any change to it, typed or calculated,
        // recomputes the amount.
        this.currAmtTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                TaxdtlEditView.this.calculateAmt();
            }

            public void removeUpdate(DocumentEvent e) {
                TaxdtlEditView.this.calculateAmt();
            }

            public void changedUpdate(DocumentEvent e) {
                TaxdtlEditView.this.calculateAmt();
            }
        });
        // A rate change affects the two home-rounded amounts only; the currency amount depends on
        // the tax rate, not the currency rate, so calculateCurrAmt is not called.
        this.currRateTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                TaxdtlEditView.this.calculateSrcAmt();
                TaxdtlEditView.this.calculateAmt();
            }

            public void removeUpdate(DocumentEvent e) {
                TaxdtlEditView.this.calculateSrcAmt();
                TaxdtlEditView.this.calculateAmt();
            }

            public void changedUpdate(DocumentEvent e) {
                TaxdtlEditView.this.calculateSrcAmt();
                TaxdtlEditView.this.calculateAmt();
            }
        });
        // Each edit of the location id, including a value written by the LOV button, refreshes the
        // read-only location name.
        this.locIdTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                TaxdtlEditView.this.doGetLocName();
            }

            public void removeUpdate(DocumentEvent e) {
                TaxdtlEditView.this.doGetLocName();
            }

            public void changedUpdate(DocumentEvent e) {
                TaxdtlEditView.this.doGetLocName();
            }
        });
        // Each edit of the return id refreshes the read-only return name.
        this.returnIdTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                TaxdtlEditView.this.doGetPosReturnName();
            }

            public void removeUpdate(DocumentEvent e) {
                TaxdtlEditView.this.doGetPosReturnName();
            }

            public void changedUpdate(DocumentEvent e) {
                TaxdtlEditView.this.doGetPosReturnName();
            }
        });
        // Each edit of the tax id reloads the tax rate and name and recomputes the dependent
        // amounts.
        this.taxIdTextField.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                TaxdtlEditView.this.selectTaxChanged();
            }

            public void removeUpdate(DocumentEvent e) {
                TaxdtlEditView.this.selectTaxChanged();
            }

            public void changedUpdate(DocumentEvent e) {
                TaxdtlEditView.this.selectTaxChanged();
            }
        });
    }

    /**
     * Looks up the tax for the organisation and TAX_TYPE from the parameter map, not from the
     * combo box, plus the typed id. A match sets the formatted rate and name; no match leaves both
     * unchanged; an empty id clears only the name, keeping the last rate.
     */
    public void selectTaxChanged() {
        try {
            if (this.taxIdTextField.getText() != null && !"".equals(this.taxIdTextField.getText())) {
                String TaxId = this.taxIdTextField.getText();
                // The query is sorted by TAX_INDEX and only a single result is taken back. Missing
                // ORG_ID or TAX_TYPE entries throw and end in the catch below.
                EpTax taxMasEntity = (EpTax)EpbApplicationUtility.getSingleEntityBeanResult(EpTax.class, "SELECT * FROM EP_TAX WHERE ORG_ID = ? AND TAX_TYPE = ? AND TAX_ID = ?ORDER BY TAX_INDEX ASC", Arrays.asList(this.parametersMap.get("ORG_ID").toString(), this.parametersMap.get("TAX_TYPE").toString(), TaxId));
                if (taxMasEntity != null) {
                    // The tax rate field has no listener of its own, so the dependent amounts are
                    // recomputed explicitly right after it is written.
                    this.taxRateTextField.setText(EpbSharedObjects.getTaxRateFormat().format(taxMasEntity.getTaxRate()));
                    this.calculateCurrAmt();
                    this.calculateAmt();
                    this.taxNameTextField.setText(taxMasEntity.getName());
                }
            } else {
                // Clearing the name without touching the rate means the amounts stay based on the
                // previous rate until another id is entered.
                this.taxNameTextField.setText(null);
            }

        } catch (Throwable ex) {
            // Any failure, including query errors, is reported to the user in a dialog instead of
            // propagating into the document event.
            EpbExceptionMessenger.showExceptionMessage(ex);
        }
    }

    /**
     * Fetches the rate for the selected currency, the ORG_ID organisation and the current date,
     * and writes it formatted into the rate field. A null selection throws in toString and ends in
     * the catch.
     */
    public void selectCurrChanged() {
        try {
            String OrgId = this.parametersMap.get("ORG_ID").toString();
            String CurrId = this.currIdComboBox.getSelectedItem().toString();
            BigDecimal currRate = EpbCommonQueryUtility.getCurrRate(OrgId, CurrId, new Date());
            // Writing the rate already fires the rate field's listener, so the two calculations
            // below repeat work the listener has just done.
            this.currRateTextField.setText(EpbSharedObjects.getCurrencyRateFormat().format(currRate));
            this.calculateSrcAmt();
            this.calculateAmt();
        } catch (Throwable ex) {
            EpbExceptionMessenger.showExceptionMessage(ex);
        }

    }

    /**
     * Sets the source amount to source currency amount times currency rate, rounded by the
     * organisation's home rounding. The target is cleared first so any parse failure leaves it
     * empty instead of stale.
     */
    private void calculateSrcAmt() {
        try {
            this.srcAmtTextField.setText(null);
            BigDecimal srcCurrAmt = null;
            BigDecimal currRate = null;

            // Both inputs must parse after comma stripping; an empty or non-numeric field prints a
            // note to standard output and returns quietly, which is the normal case while the user
            // is mid-edit.
            try {
                srcCurrAmt = new BigDecimal(this.srcCurrAmtTextField.getText().replaceAll(",", ""));
                currRate = new BigDecimal(this.currRateTextField.getText().replaceAll(",", ""));
            } catch (Throwable parseError) {
                System.out.println("calculateHomeAmt: " + parseError);
                return;
            }

            // For example 1,000.00 and a rate of 7.8 give 7800.000 before rounding; the rounded
            // value depends on Calculator's setting for the organisation.
            BigDecimal srcAmt = srcCurrAmt.multiply(currRate);
            srcAmt = Calculator.getHomeRoundedValue(this.parametersMap.get("ORG_ID").toString(), srcAmt);
            // Written with toString, so the result carries no grouping commas, unlike fields
            // filled through the amount format.
            this.srcAmtTextField.setText(srcAmt.toString());
        } catch (Throwable throwable) {
            // Failures after parsing, such as in rounding, are logged at the global level and
            // shown in a dialog.
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }

    }

    /**
     * Sets the currency amount to source currency amount times tax rate divided by 100, at scale 2
     * with HALF_UP rounding, then formats it with the shared amount format.
     */
    private void calculateCurrAmt() {
        try {
            this.currAmtTextField.setText(null);
            BigDecimal srcCurrAmt = null;
            BigDecimal taxRate = null;

            // Either field failing to parse, such as a blank tax rate before a tax id is found,
            // leaves the currency amount empty.
            try {
                srcCurrAmt = new BigDecimal(this.srcCurrAmtTextField.getText().replaceAll(",", ""));
                taxRate = new BigDecimal(this.taxRateTextField.getText().replaceAll(",", ""));
            } catch (Throwable parseError) {
                System.out.println("calculateCurrAmt: " + parseError);
                return;
            }

            // For example 123.45 at a 7 percent rate gives 864.15, divided by 100 is 8.6415,
            // rounded to 8.64; 1000 at 6 gives exactly 60.00.
            BigDecimal currAmt = srcCurrAmt.multiply(taxRate).divide(new BigDecimal("100"), 2, RoundingMode.HALF_UP);
            // The formatted text may carry grouping commas, which is why every parse in this class
            // strips ',' first.
            this.currAmtTextField.setText(EpbSharedObjects.getAmountFormat().format(currAmt));
        } catch (Throwable throwable) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }

    }

    /**
     * Sets the amount to currency amount times currency rate, home-rounded for ORG_ID, mirroring
     * calculateSrcAmt but starting from the tax amount.
     */
    private void calculateAmt() {
        try {
            this.amtTextField.setText(null);
            BigDecimal currAmt = null;
            BigDecimal currRate = null;

            // A blank currency amount or rate leaves the amount empty and only prints to standard
            // output.
            try {
                currAmt = new BigDecimal(this.currAmtTextField.getText().replaceAll(",", ""));
                currRate = new BigDecimal(this.currRateTextField.getText().replaceAll(",", ""));
            } catch (Throwable parseError) {
                System.out.println("calculateHomeAmt: " + parseError);
                return;
            }

            // For example a currency amount of 60.00 and a rate of 7.8 give 468.000 before home
            // rounding.
            BigDecimal amt = currAmt.multiply(currRate);
            amt = Calculator.getHomeRoundedValue(this.parametersMap.get("ORG_ID").toString(), amt);
            this.amtTextField.setText(amt.toString());
        } catch (Throwable throwable) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), throwable.getMessage(), throwable);
            EpbExceptionMessenger.showExceptionMessage(throwable);
        }

    }

    /**
     * Shows the name of the location whose id is typed, matching on LOC_ID alone; an unknown or
     * empty id clears the name.
     */
    private void doGetLocName() {
        try {
            if (this.locIdTextField.getText() != null && !"".equals(this.locIdTextField.getText())) {
                EpLoc locMasEntity = (EpLoc)EpbApplicationUtility.getSingleEntityBeanResult(EpLoc.class, "SELECT * FROM EP_LOC WHERE LOC_ID = ?", Arrays.asList(this.locIdTextField.getText()));
                if (locMasEntity == null) {
                    this.locNameTextField.setText(null);
                } else {
                    this.locNameTextField.setText(locMasEntity.getName());
                }
            } else {
                this.locNameTextField.setText(null);
            }
        } catch (Exception ex) {
            // Lookup errors are only logged, unlike the calculations, which show a dialog.
            LOG.error("error getting name", ex);
        }

    }

    /**
     * Shows the name of the return whose id is typed; an unknown or empty id clears the name.
     */
    private void doGetPosReturnName() {
        try {
            if (this.returnIdTextField.getText() != null && !"".equals(this.returnIdTextField.getText())) {
                PosReturnMas Entity = (PosReturnMas)EpbApplicationUtility.getSingleEntityBeanResult(PosReturnMas.class, "SELECT * FROM POS_RETURN_MAS WHERE RETURN_ID = ?", Arrays.asList(this.returnIdTextField.getText()));
                if (Entity == null) {
                    this.returnNameTextField.setText(null);
                } else {
                    this.returnNameTextField.setText(Entity.getName());
                }
            } else {
                this.returnNameTextField.setText(null);
            }
        } catch (Exception ex) {
            // As with the location lookup, errors are logged and the name is left as it was.
            LOG.error("error getting name", ex);
        }

    }

    /**
     * Copies the caller's values into the fields with the listeners already attached, so several
     * writes start lookups and recalculations. Values are cast to fixed types: text fields expect
     * String, the rate and amounts BigDecimal, the flag Character and the dates Date; a value of
     * another type throws ClassCastException.
     */
    private void defValue(Map<String, Object> parametersMap) {
        this.descriptionTextField.setText(parametersMap.get("DESCRIPTION") == null ? null : (String)parametersMap.get("DESCRIPTION"));
        this.taxRefTextField.setText(parametersMap.get("TAX_REF") == null ? null : (String)parametersMap.get("TAX_REF"));
        this.taxRef1TextField.setText(parametersMap.get("TAX_REF1") == null ? null : (String)parametersMap.get("TAX_REF1"));
        this.taxRef2TextField.setText(parametersMap.get("TAX_REF2") == null ? null : (String)parametersMap.get("TAX_REF2"));
        this.taxRef3TextField.setText(parametersMap.get("TAX_REF3") == null ? null : (String)parametersMap.get("TAX_REF3"));
        this.taxRef4TextField.setText(parametersMap.get("TAX_REF4") == null ? null : (String)parametersMap.get("TAX_REF4"));
        this.taxInvNoTextField.setText(parametersMap.get("TAX_INV_NO") == null ? null : (String)parametersMap.get("TAX_INV_NO"));
        this.remarkTextArea.setText(parametersMap.get("REMARK") == null ? null : (String)parametersMap.get("REMARK"));
        // A missing CANCEL_FLG counts as 'N'; only a stored 'Y' checks the box.
        this.cancelFlgCheckBox.setSelected((parametersMap.get("CANCEL_FLG") == null ? Character.valueOf('N') : (Character)parametersMap.get("CANCEL_FLG")).equals('Y'));
        this.timeStampTextField.setText(parametersMap.get("TIME_STAMP") == null ? null : (String)parametersMap.get("TIME_STAMP"));
        this.redKeyTextField.setText(parametersMap.get("REC_KEY") == null ? null : parametersMap.get("REC_KEY").toString());
        // Selecting the tax type also updates the tax LOV button through the binding set up in
        // initComponents.
        this.taxTypeComboBox.setSelectedItem(parametersMap.get("TAX_TYPE") == null ? null : parametersMap.get("TAX_TYPE").toString());
        // Setting the tax id fires selectTaxChanged, which may fetch a rate; the next line then
        // overwrites the rate with TAX_RATE from the map when present.
        this.taxIdTextField.setText(parametersMap.get("TAX_ID") == null ? null : parametersMap.get("TAX_ID").toString());
        this.taxRateTextField.setText(parametersMap.get("TAX_RATE") == null ? null : EpbSharedObjects.getTaxRateFormat().format((BigDecimal)parametersMap.get("TAX_RATE")));
        // Writing the source currency amount recomputes the source amount, currency amount and
        // amount from whatever rate and tax rate are shown at this moment.
        this.srcCurrAmtTextField.setText(parametersMap.get("SRC_CURR_AMT") == null ? null : EpbSharedObjects.getAmountFormat().format((BigDecimal)parametersMap.get("SRC_CURR_AMT")));
        // The stored amounts written here can be replaced by the recalculations that the later
        // currency and rate writes trigger.
        this.srcAmtTextField.setText(parametersMap.get("SRC_AMT") == null ? null : EpbSharedObjects.getAmountFormat().format((BigDecimal)parametersMap.get("SRC_AMT")));
        this.currAmtTextField.setText(parametersMap.get("CURR_AMT") == null ? null : EpbSharedObjects.getAmountFormat().format((BigDecimal)parametersMap.get("CURR_AMT")));
        this.amtTextField.setText(parametersMap.get("AMT") == null ? null : EpbSharedObjects.getAmountFormat().format((BigDecimal)parametersMap.get("AMT")));
        // TAX_SIGN has no null check, so the map must contain it.
        this.taxSignComboBox.setSelectedItem(parametersMap.get("TAX_SIGN").toString());
        // A change of selection here starts selectCurrChanged, which writes the current day's rate
        // before the stored rate is loaded below.
        this.currIdComboBox.setSelectedItem(parametersMap.get("CURR_ID") == null ? null : parametersMap.get("CURR_ID").toString());
        // The stored rate is loaded last and fires the rate listener, so the source amount and
        // amount end up recomputed from the loaded source currency amount, currency amount and
        // this rate whenever those fields parse.
        this.currRateTextField.setText(parametersMap.get("CURR_RATE") == null ? null : EpbSharedObjects.getCurrencyRateFormat().format((BigDecimal)parametersMap.get("CURR_RATE")));
        // Loading the ids fires the name lookups, so the read-only name fields show names from the
        // start.
        this.locIdTextField.setText(parametersMap.get("LOC_ID") == null ? null : parametersMap.get("LOC_ID").toString());
        this.returnIdTextField.setText(parametersMap.get("RETURN_ID") == null ? null : parametersMap.get("RETURN_ID").toString());
        // Dates are passed through as given; null leaves the pickers empty.
        this.cancelDateDatePicker.setDate(parametersMap.get("CANCEL_DATE") == null ? null : (Date)parametersMap.get("CANCEL_DATE"));
        this.refDateDatePicker.setDate(parametersMap.get("REF_DATE") == null ? null : (Date)parametersMap.get("REF_DATE"));
    }

    /**
     * Accepts the edit unless the cancel flag is 'Y' and no cancel date is picked; in that case it
     * shows the bundle message, keeps the form open and leaves cancelled true.
     */
    private void doOK() {
        if (Character.valueOf('Y').equals(this.getCancelFlg())) {
            if (this.getCancelDate() == null) {
                // The dialog has no parent component and uses the information icon even though its
                // title reads "Error".
                JOptionPane.showMessageDialog(null, this.bundle.getString("MESSAGE_CANCEL_DATE_EMPTY"), "Error", JOptionPane.INFORMATION_MESSAGE);
                return;
            }
        }

        // Cleared before disposal so a caller woken by the container closing already sees the
        // accepted state.
        this.cancelled = false;
        super.cleanUpAndDisposeContainer();
    }

    /**
     * Shared by the Cancel button and the Escape key; it always reports a cancel and closes.
     */
    private void doCancel() {
        this.cancelled = true;
        super.cleanUpAndDisposeContainer();
    }

    /**
     * Creates every widget, sets sizes and fonts, wires the LOV buttons, binds the tax type to the
     * tax LOV and lays out the form. The label texts set here are placeholders that postInit
     * replaces from the bundle.
     */
    private void initComponents() {
        // Created first so the tax type binding can be added to it before the group is bound at
        // the end.
        this.bindingGroup = new BindingGroup();
        this.dummyLabel1 = new JLabel();
        this.taxRefTextField = new JTextField();
        this.taxRefLabel = new JLabel();
        this.taxRef2Label = new JLabel();
        this.taxRef1Label = new JLabel();
        this.taxRef1TextField = new JTextField();
        this.descriptionLabel = new JLabel();
        this.descriptionTextField = new JTextField();
        this.cancelFlgLabel = new JLabel();
        this.cancelFlgCheckBox = new JCheckBox();
        this.redKeyLabel = new JLabel();
        this.redKeyTextField = new JTextField();
        this.timeStampLabel = new JLabel();
        this.timeStampTextField = new JTextField();
        this.okButton = new JButton();
        this.cancelButton = new JButton();
        this.dummyLabel2 = new JLabel();
        this.taxRef2TextField = new JTextField();
        this.taxRef3Label = new JLabel();
        this.taxRef3TextField = new JTextField();
        this.taxRef4Label = new JLabel();
        this.taxRef4TextField = new JTextField();
        this.remarkScrollPane = new JScrollPane();
        this.remarkTextArea = new JTextArea();
        this.remarkLabel = new JLabel();
        this.taxTypeComboBox = new GeneralSystemConstantComboBox();
        this.taxTypeLabel = new JLabel();
        this.taxRateTextField = new JTextField();
        this.taxRateLabel = new JLabel();
        this.taxIdLabel = new JLabel();
        this.srcCurrAmtLabel = new JLabel();
        this.srcCurrAmtTextField = new JTextField();
        this.srcAmtLabel = new JLabel();
        this.srcAmtTextField = new JTextField();
        this.currAmtLabel = new JLabel();
        this.currAmtTextField = new JTextField();
        this.amtLabel = new JLabel();
        this.amtTextField = new JTextField();
        this.taxSignLabel = new JLabel();
        this.taxSignComboBox = new GeneralSystemConstantComboBox();
        this.currIdLabel = new JLabel();
        this.currRateTextField = new JTextField();
        this.currIdComboBox = new GeneralSystemConstantComboBox();
        this.taxInvNoLabel = new JLabel();
        this.taxInvNoTextField = new JTextField();
        this.locIdLabel = new JLabel();
        this.locIdTextField = new JTextField();
        this.locNameTextField = new JTextField();
        this.locIdLovButton = new GeneralLovButton();
        this.cancelDateLabel = new JLabel();
        this.cancelDateDatePicker = new JXDatePicker();
        this.returnIdLabel = new JLabel();
        this.returnIdTextField = new JTextField();
        this.returnNameTextField = new JTextField();
        this.returnIdLovButton = new GeneralLovButton();
        this.refDateLabel = new JLabel();
        this.refDateDatePicker = new JXDatePicker();
        this.taxIdTextField = new JTextField();
        this.taxNameTextField = new JTextField();
        this.taxIdLovButton = new GeneralLovButton();
        // Font style 0 is plain and 1 is bold; input fields use plain text and labels bold.
        this.taxRefTextField.setFont(new Font("SansSerif", 0, 12));
        this.taxRefTextField.setMaximumSize(new Dimension(80, 23));
        this.taxRefTextField.setMinimumSize(new Dimension(80, 23));
        this.taxRefTextField.setName("taxRefTextField");
        this.taxRefTextField.setPreferredSize(new Dimension(80, 23));
        this.taxRefTextField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                TaxdtlEditView.this.taxRefTextFieldActionPerformed(evt);
            }
        });
        this.taxRefLabel.setFont(new Font("SansSerif", 1, 12));
        // 11 is SwingConstants.TRAILING, which right-aligns label text next to its field.
        this.taxRefLabel.setHorizontalAlignment(11);
        this.taxRefLabel.setText("Tax Ref:");
        this.taxRefLabel.setMaximumSize(new Dimension(120, 23));
        this.taxRefLabel.setMinimumSize(new Dimension(120, 23));
        this.taxRefLabel.setName("taxRefLabel");
        this.taxRefLabel.setPreferredSize(new Dimension(120, 23));
        this.taxRef2Label.setFont(new Font("SansSerif", 1, 12));
        this.taxRef2Label.setHorizontalAlignment(11);
        this.taxRef2Label.setText("Tax Ref2:");
        this.taxRef2Label.setMaximumSize(new Dimension(120, 23));
        this.taxRef2Label.setMinimumSize(new Dimension(120, 23));
        this.taxRef2Label.setName("taxRef2Label");
        this.taxRef2Label.setPreferredSize(new Dimension(120, 23));
        this.taxRef1Label.setFont(new Font("SansSerif", 1, 12));
        this.taxRef1Label.setHorizontalAlignment(11);
        this.taxRef1Label.setText("Tax Ref1:");
        this.taxRef1Label.setName("permitNoLabel");
        this.taxRef1Label.setPreferredSize(new Dimension(120, 23));
        this.taxRef1TextField.setFont(new Font("SansSerif", 0, 12));
        this.taxRef1TextField.setName("docIdTextField");
        this.taxRef1TextField.setPreferredSize(new Dimension(120, 23));
        this.descriptionLabel.setFont(new Font("SansSerif", 1, 12));
        this.descriptionLabel.setHorizontalAlignment(11);
        this.descriptionLabel.setText("Description:");
        this.descriptionLabel.setMaximumSize(new Dimension(120, 23));
        this.descriptionLabel.setMinimumSize(new Dimension(120, 23));
        this.descriptionLabel.setName("remarkLabel");
        this.descriptionLabel.setPreferredSize(new Dimension(120, 23));
        this.descriptionTextField.setFont(new Font("SansSerif", 0, 12));
        this.descriptionTextField.setName("docIdTextField");
        this.descriptionTextField.setPreferredSize(new Dimension(120, 23));
        this.cancelFlgLabel.setFont(new Font("SansSerif", 1, 12));
        this.cancelFlgLabel.setHorizontalAlignment(11);
        this.cancelFlgLabel.setText("Cancel Flag:");
        this.cancelFlgLabel.setMaximumSize(new Dimension(120, 23));
        this.cancelFlgLabel.setMinimumSize(new Dimension(120, 23));
        this.cancelFlgLabel.setName("cancelFlgLabel");
        this.cancelFlgLabel.setPreferredSize(new Dimension(120, 23));
        this.cancelFlgCheckBox.setMaximumSize(new Dimension(23, 23));
        this.cancelFlgCheckBox.setMinimumSize(new Dimension(23, 23));
        this.cancelFlgCheckBox.setName("cancelFlgCheckBox");
        this.cancelFlgCheckBox.setOpaque(false);
        this.cancelFlgCheckBox.setPreferredSize(new Dimension(23, 23));
        this.redKeyLabel.setFont(new Font("SansSerif", 1, 12));
        this.redKeyLabel.setHorizontalAlignment(11);
        this.redKeyLabel.setText("REC_KEY:");
        this.redKeyLabel.setMaximumSize(new Dimension(120, 23));
        this.redKeyLabel.setMinimumSize(new Dimension(120, 23));
        this.redKeyLabel.setName("redKeyLabe");
        this.redKeyLabel.setPreferredSize(new Dimension(120, 23));
        // The record key and time stamp are shown for reference only and cannot be edited.
        this.redKeyTextField.setEditable(false);
        this.redKeyTextField.setFont(new Font("SansSerif", 0, 12));
        this.redKeyTextField.setName("redKeyTextField");
        this.redKeyTextField.setPreferredSize(new Dimension(150, 23));
        this.timeStampLabel.setFont(new Font("SansSerif", 1, 12));
        this.timeStampLabel.setHorizontalAlignment(11);
        this.timeStampLabel.setText("Time stamp:");
        this.timeStampLabel.setMaximumSize(new Dimension(120, 23));
        this.timeStampLabel.setMinimumSize(new Dimension(120, 23));
        this.timeStampLabel.setName("timeStampLabel");
        this.timeStampLabel.setPreferredSize(new Dimension(120, 23));
        this.timeStampTextField.setEditable(false);
        this.timeStampTextField.setFont(new Font("SansSerif", 0, 12));
        this.timeStampTextField.setName("timeStampTextField");
        this.timeStampTextField.setPreferredSize(new Dimension(150, 23));
        this.okButton.setText("OK");
        this.cancelButton.setText("Cancel");
        this.taxRef2TextField.setFont(new Font("SansSerif", 0, 12));
        this.taxRef2TextField.setMaximumSize(new Dimension(80, 23));
        this.taxRef2TextField.setMinimumSize(new Dimension(80, 23));
        this.taxRef2TextField.setName("itemRefTextField");
        this.taxRef2TextField.setPreferredSize(new Dimension(80, 23));
        this.taxRef3Label.setFont(new Font("SansSerif", 1, 12));
        this.taxRef3Label.setHorizontalAlignment(11);
        this.taxRef3Label.setText("Tax Ref3:");
        this.taxRef3Label.setName("permitNoLabel");
        this.taxRef3Label.setPreferredSize(new Dimension(120, 23));
        this.taxRef3TextField.setFont(new Font("SansSerif", 0, 12));
        this.taxRef3TextField.setName("docIdTextField");
        this.taxRef3TextField.setPreferredSize(new Dimension(120, 23));
        this.taxRef4Label.setFont(new Font("SansSerif", 1, 12));
        this.taxRef4Label.setHorizontalAlignment(11);
        this.taxRef4Label.setText("Tax Ref4:");
        this.taxRef4Label.setMaximumSize(new Dimension(120, 23));
        this.taxRef4Label.setMinimumSize(new Dimension(120, 23));
        this.taxRef4Label.setName("taxRef2Label");
        this.taxRef4Label.setPreferredSize(new Dimension(120, 23));
        this.taxRef4TextField.setFont(new Font("SansSerif", 0, 12));
        this.taxRef4TextField.setMaximumSize(new Dimension(80, 23));
        this.taxRef4TextField.setMinimumSize(new Dimension(80, 23));
        this.taxRef4TextField.setName("itemRefTextField");
        this.taxRef4TextField.setPreferredSize(new Dimension(80, 23));
        this.remarkScrollPane.setName("remarkScrollPane");
        this.remarkTextArea.setColumns(20);
        this.remarkTextArea.setFont(new Font("SansSerif", 0, 12));
        this.remarkTextArea.setRows(3);
        this.remarkTextArea.setName("remarkTextArea");
        this.remarkScrollPane.setViewportView(this.remarkTextArea);
        this.remarkLabel.setFont(new Font("SansSerif", 1, 12));
        this.remarkLabel.setHorizontalAlignment(11);
        this.remarkLabel.setText("Remarks:");
        this.remarkLabel.setName("remarkLabel");
        // The tax type is shown but cannot be changed by the user; it follows TAX_TYPE from the
        // map.
        this.taxTypeComboBox.setEnabled(false);
        this.taxTypeComboBox.setFont(new Font("SansSerif", 1, 12));
        this.taxTypeComboBox.setSpecifiedColName("TAX_TYPE");
        this.taxTypeComboBox.setSpecifiedTableName("EP_TAX");
        this.taxTypeLabel.setFont(new Font("SansSerif", 1, 12));
        this.taxTypeLabel.setHorizontalAlignment(11);
        this.taxTypeLabel.setText("Tax type:");
        this.taxTypeLabel.setName("taxTypeLabel");
        // The tax rate is read-only; it changes only through selectTaxChanged or the loaded
        // TAX_RATE.
        this.taxRateTextField.setEditable(false);
        this.taxRateTextField.setFont(new Font("SansSerif", 0, 12));
        this.taxRateTextField.setMaximumSize(new Dimension(80, 23));
        this.taxRateTextField.setMinimumSize(new Dimension(80, 23));
        this.taxRateTextField.setName("taxRefTextField");
        this.taxRateTextField.setPreferredSize(new Dimension(80, 23));
        this.taxRateLabel.setFont(new Font("SansSerif", 1, 12));
        this.taxRateLabel.setHorizontalAlignment(11);
        this.taxRateLabel.setText("Tax Rate:");
        this.taxRateLabel.setMaximumSize(new Dimension(120, 23));
        this.taxRateLabel.setMinimumSize(new Dimension(120, 23));
        this.taxRateLabel.setName("taxRefLabel");
        this.taxRateLabel.setPreferredSize(new Dimension(120, 23));
        this.taxIdLabel.setFont(new Font("SansSerif", 1, 12));
        this.taxIdLabel.setHorizontalAlignment(11);
        this.taxIdLabel.setText("Tax ID:");
        this.taxIdLabel.setName("taxTypeLabel");
        this.srcCurrAmtLabel.setFont(new Font("SansSerif", 1, 12));
        this.srcCurrAmtLabel.setHorizontalAlignment(11);
        this.srcCurrAmtLabel.setText("Src Curr Amt:");
        this.srcCurrAmtLabel.setMaximumSize(new Dimension(120, 23));
        this.srcCurrAmtLabel.setMinimumSize(new Dimension(120, 23));
        this.srcCurrAmtLabel.setName("taxRef2Label");
        this.srcCurrAmtLabel.setPreferredSize(new Dimension(120, 23));
        this.srcCurrAmtTextField.setFont(new Font("SansSerif", 0, 12));
        this.srcCurrAmtTextField.setMaximumSize(new Dimension(80, 23));
        this.srcCurrAmtTextField.setMinimumSize(new Dimension(80, 23));
        this.srcCurrAmtTextField.setName("itemRefTextField");
        this.srcCurrAmtTextField.setPreferredSize(new Dimension(80, 23));
        this.srcAmtLabel.setFont(new Font("SansSerif", 1, 12));
        this.srcAmtLabel.setHorizontalAlignment(11);
        this.srcAmtLabel.setText("Src Amt:");
        this.srcAmtLabel.setMaximumSize(new Dimension(120, 23));
        this.srcAmtLabel.setMinimumSize(new Dimension(120, 23));
        this.srcAmtLabel.setName("taxRef2Label");
        this.srcAmtLabel.setPreferredSize(new Dimension(120, 23));
        this.srcAmtTextField.setFont(new Font("SansSerif", 0, 12));
        this.srcAmtTextField.setMaximumSize(new Dimension(80, 23));
        this.srcAmtTextField.setMinimumSize(new Dimension(80, 23));
        this.srcAmtTextField.setName("itemRefTextField");
        this.srcAmtTextField.setPreferredSize(new Dimension(80, 23));
        this.currAmtLabel.setFont(new Font("SansSerif", 1, 12));
        this.currAmtLabel.setHorizontalAlignment(11);
        this.currAmtLabel.setText("Curr Amt:");
        this.currAmtLabel.setMaximumSize(new Dimension(120, 23));
        this.currAmtLabel.setMinimumSize(new Dimension(120, 23));
        this.currAmtLabel.setName("taxRef2Label");
        this.currAmtLabel.setPreferredSize(new Dimension(120, 23));
        this.currAmtTextField.setFont(new Font("SansSerif", 0, 12));
        this.currAmtTextField.setMaximumSize(new Dimension(80, 23));
        this.currAmtTextField.setMinimumSize(new Dimension(80, 23));
        this.currAmtTextField.setName("itemRefTextField");
        this.currAmtTextField.setPreferredSize(new Dimension(80, 23));
        this.amtLabel.setFont(new Font("SansSerif", 1, 12));
        this.amtLabel.setHorizontalAlignment(11);
        this.amtLabel.setText("Amt:");
        this.amtLabel.setMaximumSize(new Dimension(120, 23));
        this.amtLabel.setMinimumSize(new Dimension(120, 23));
        this.amtLabel.setName("taxRef2Label");
        this.amtLabel.setPreferredSize(new Dimension(120, 23));
        this.amtTextField.setFont(new Font("SansSerif", 0, 12));
        this.amtTextField.setMaximumSize(new Dimension(80, 23));
        this.amtTextField.setMinimumSize(new Dimension(80, 23));
        this.amtTextField.setName("itemRefTextField");
        this.amtTextField.setPreferredSize(new Dimension(80, 23));
        this.taxSignLabel.setFont(new Font("SansSerif", 1, 12));
        this.taxSignLabel.setHorizontalAlignment(11);
        this.taxSignLabel.setText("Tax Sign:");
        this.taxSignLabel.setMaximumSize(new Dimension(120, 23));
        this.taxSignLabel.setMinimumSize(new Dimension(120, 23));
        this.taxSignLabel.setName("cancelFlgLabel");
        this.taxSignLabel.setPreferredSize(new Dimension(120, 23));
        this.taxSignComboBox.setFont(new Font("SansSerif", 1, 12));
        // The sign box gets the same table and column settings as the tax type box, though
        // customizeUI replaces its items with "+" and "-".
        this.taxSignComboBox.setSpecifiedColName("TAX_TYPE");
        this.taxSignComboBox.setSpecifiedTableName("EP_TAX");
        this.currIdLabel.setFont(new Font("SansSerif", 1, 12));
        this.currIdLabel.setHorizontalAlignment(11);
        this.currIdLabel.setText("Curr Id:");
        this.currIdLabel.setMaximumSize(new Dimension(120, 23));
        this.currIdLabel.setMinimumSize(new Dimension(120, 23));
        this.currIdLabel.setName("currIdLabel");
        this.currIdLabel.setPreferredSize(new Dimension(120, 23));
        this.currRateTextField.setFont(new Font("SansSerif", 0, 12));
        this.currRateTextField.setHorizontalAlignment(11);
        this.currRateTextField.setName("docIdTextField");
        this.currRateTextField.setPreferredSize(new Dimension(120, 23));
        this.currIdComboBox.setFont(new Font("SansSerif", 1, 12));
        this.currIdComboBox.setSpecifiedColName("");
        this.currIdComboBox.setSpecifiedTableName("");
        this.taxInvNoLabel.setFont(new Font("SansSerif", 1, 12));
        this.taxInvNoLabel.setHorizontalAlignment(11);
        this.taxInvNoLabel.setText("Tax Inv No:");
        this.taxInvNoLabel.setName("permitNoLabel");
        this.taxInvNoLabel.setPreferredSize(new Dimension(120, 23));
        this.taxInvNoTextField.setFont(new Font("SansSerif", 0, 12));
        this.taxInvNoTextField.setName("docIdTextField");
        this.taxInvNoTextField.setPreferredSize(new Dimension(120, 23));
        this.locIdLabel.setFont(new Font("SansSerif", 1, 12));
        this.locIdLabel.setHorizontalAlignment(11);
        this.locIdLabel.setText("Loc Id:");
        this.locIdLabel.setMaximumSize(new Dimension(120, 23));
        this.locIdLabel.setMinimumSize(new Dimension(120, 23));
        this.locIdLabel.setName("svtypeIdLabel");
        this.locIdLabel.setPreferredSize(new Dimension(80, 23));
        this.locIdTextField.setFont(new Font("SansSerif", 0, 12));
        this.locIdTextField.setMinimumSize(new Dimension(6, 23));
        this.locIdTextField.setName("svtypeIdTextField");
        this.locIdTextField.setPreferredSize(new Dimension(6, 23));
        // The location name is read-only and written only by doGetLocName.
        this.locNameTextField.setEditable(false);
        this.locNameTextField.setFont(new Font("SansSerif", 0, 12));
        this.locNameTextField.setMinimumSize(new Dimension(6, 23));
        this.locNameTextField.setName("accIdTextField");
        this.locNameTextField.setPreferredSize(new Dimension(6, 23));
        // The zoom icon is loaded from the class path; all three LOV buttons use the same
        // resource.
        this.locIdLovButton.setIcon(new ImageIcon(this.getClass().getResource("/com/solrolin/app/taxdtl/ui/resources/zoom.png")));
        // The LOCFORORG list fills locIdTextField, whose listener then looks up the location name.
        this.locIdLovButton.setSpecifiedLovId("LOCFORORG");
        this.locIdLovButton.setTextFieldForValueAtPosition1(this.locIdTextField);
        this.cancelDateLabel.setFont(new Font("SansSerif", 1, 12));
        this.cancelDateLabel.setHorizontalAlignment(11);
        this.cancelDateLabel.setText("Cancel Date:");
        this.cancelDateLabel.setMaximumSize(new Dimension(120, 23));
        this.cancelDateLabel.setMinimumSize(new Dimension(120, 23));
        this.cancelDateLabel.setName("cancelDateLabel");
        this.cancelDateLabel.setPreferredSize(new Dimension(120, 23));
        this.cancelDateDatePicker.setFont(new Font("SansSerif", 0, 12));
        this.cancelDateDatePicker.setName("cancelDateDatePicker");
        this.returnIdLabel.setFont(new Font("SansSerif", 1, 12));
        this.returnIdLabel.setHorizontalAlignment(11);
        this.returnIdLabel.setText("Return Id:");
        this.returnIdLabel.setMaximumSize(new Dimension(120, 23));
        this.returnIdLabel.setMinimumSize(new Dimension(120, 23));
        this.returnIdLabel.setName("svtypeIdLabel");
        this.returnIdLabel.setPreferredSize(new Dimension(80, 23));
        this.returnIdTextField.setFont(new Font("SansSerif", 0, 12));
        this.returnIdTextField.setMinimumSize(new Dimension(6, 23));
        this.returnIdTextField.setName("svtypeIdTextField");
        this.returnIdTextField.setPreferredSize(new Dimension(6, 23));
        // The return name is read-only and written only by doGetPosReturnName.
        this.returnNameTextField.setEditable(false);
        this.returnNameTextField.setFont(new Font("SansSerif", 0, 12));
        this.returnNameTextField.setMinimumSize(new Dimension(6, 23));
        this.returnNameTextField.setName("accIdTextField");
        this.returnNameTextField.setPreferredSize(new Dimension(6, 23));
        this.returnIdLovButton.setIcon(new ImageIcon(this.getClass().getResource("/com/solrolin/app/taxdtl/ui/resources/zoom.png")));
        // The POSRETURNMAS list fills returnIdTextField, which triggers the return name lookup.
        this.returnIdLovButton.setSpecifiedLovId("POSRETURNMAS");
        this.returnIdLovButton.setTextFieldForValueAtPosition1(this.returnIdTextField);
        this.refDateLabel.setFont(new Font("SansSerif", 1, 12));
        this.refDateLabel.setHorizontalAlignment(11);
        this.refDateLabel.setText("Ref Date:");
        this.refDateLabel.setMaximumSize(new Dimension(120, 23));
        this.refDateLabel.setMinimumSize(new Dimension(120, 23));
        this.refDateLabel.setName("cancelDateLabel");
        this.refDateLabel.setPreferredSize(new Dimension(120, 23));
        this.refDateDatePicker.setFont(new Font("SansSerif", 0, 12));
        this.refDateDatePicker.setName("cancelDateDatePicker");
        this.taxIdTextField.setFont(new Font("SansSerif", 0, 12));
        this.taxIdTextField.setMinimumSize(new Dimension(6, 23));
        this.taxIdTextField.setName("svtypeIdTextField");
        this.taxIdTextField.setPreferredSize(new Dimension(6, 23));
        // The tax name is read-only and written only by selectTaxChanged.
        this.taxNameTextField.setEditable(false);
        this.taxNameTextField.setFont(new Font("SansSerif", 0, 12));
        this.taxNameTextField.setMinimumSize(new Dimension(6, 23));
        this.taxNameTextField.setName("accIdTextField");
        this.taxNameTextField.setPreferredSize(new Dimension(6, 23));
        this.taxIdLovButton.setIcon(new ImageIcon(this.getClass().getResource("/com/solrolin/app/taxdtl/ui/resources/zoom.png")));
        // The TAXPARA list fills taxIdTextField, which triggers the rate and name lookup; the
        // bound tax type narrows the list.
        this.taxIdLovButton.setSpecifiedLovId("TAXPARA");
        this.taxIdLovButton.setTextFieldForValueAtPosition1(this.taxIdTextField);
        // READ_WRITE binding copies the tax type box's selected item into the tax LOV button's
        // specifiedParaId and back, so the tax list follows whatever type is selected.
        Binding binding = Bindings.createAutoBinding(UpdateStrategy.READ_WRITE, this.taxTypeComboBox, ELProperty.create("${selectedItem}"), this.taxIdLovButton, BeanProperty.create("specifiedParaId"));
        this.bindingGroup.addBinding(binding);
        // GroupLayout on this panel itself; the two groups below fix every component's position.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // In the sizes, -1 is GroupLayout.DEFAULT_SIZE, -2 is PREFERRED_SIZE and 32767 is
        // Short.MAX_VALUE. Labels sit in two columns of 120 pixels, with the fields beside them
        // mostly 150 wide.
        layout.setHorizontalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(602, 602, 602).addComponent(this.dummyLabel2, -1, -1, 32767)).addComponent(this.dummyLabel1, -1, -1, 32767).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.refDateLabel, -2, 120, -2).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.refDateDatePicker, -1, 150, -2)).addGroup(layout.createSequentialGroup().addGap(192, 192, 192).addComponent(this.okButton, -2, 69, -2).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.cancelButton, -2, 100, -2))).addContainerGap()).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.taxInvNoLabel, -2, 120, -2).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.taxInvNoTextField, -2, 150, -2)).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(this.redKeyLabel, -2, 120, -2).addComponent(this.remarkLabel, -2, 120, -2).addComponent(this.taxSignLabel, -2, -1, -2).addComponent(this.cancelFlgLabel, -2, 120, -2).addComponent(this.taxRateLabel, -2, 120, -2).addComponent(this.taxIdLabel, -2, 120, -2).addComponent(this.taxTypeLabel, -2, 120, -2).addComponent(this.taxRef3Label, -2, 120, -2).addComponent(this.taxRef1Label, -2, 120, -2).addComponent(this.descriptionLabel, -2, 120, -2)).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(this.taxRateTextField, -2, 150, -2).addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(this.redKeyTextField, -1, 150, -2).addGroup(Alignment.TRAILING, layout.createParallelGroup(Alignment.LEADING).addComponent(this.descriptionTextField, -1, 150, -2).addComponent(this.taxRef1TextField, -1, 150, -2))).addComponent(this.cancelFlgCheckBox, -2, 150, -2).addGroup(layout.createParallelGroup(Alignment.LEADING, false).addComponent(this.taxRef3TextField, -1, 150, 32767).addComponent(this.taxTypeComboBox, -1, -1, 32767)).addComponent(this.taxSignComboBox, -2, 150, -2).addGroup(layout.createSequentialGroup().addComponent(this.taxIdTextField, -2, 68, -2).addGap(2, 2, 2).addComponent(this.taxNameTextField, -2, 80, -2).addGap(2, 2, 2).addComponent(this.taxIdLovButton, -2, 23, -2)))).addGroup(layout.createSequentialGroup().addComponent(this.cancelDateLabel, -2, 120, -2).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.cancelDateDatePicker, -1, 150, -2))).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(this.returnIdLabel, Alignment.TRAILING, -2, 120, -2).addComponent(this.locIdLabel, Alignment.TRAILING, -2, 120, -2).addComponent(this.amtLabel, Alignment.TRAILING, -2, 120, -2).addComponent(this.currAmtLabel, Alignment.TRAILING, -2, 120, -2).addComponent(this.srcAmtLabel, Alignment.TRAILING, -2, 120, -2).addComponent(this.srcCurrAmtLabel, Alignment.TRAILING, -2, 120, -2).addComponent(this.currIdLabel, Alignment.TRAILING, -2, 120, -2).addComponent(this.taxRef4Label, Alignment.TRAILING, -2, 120, -2).addComponent(this.taxRef2Label, Alignment.TRAILING, -2, 120, -2).addComponent(this.taxRefLabel, Alignment.TRAILING, -2, 120, -2)).addGap(2, 2, 2).addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(1, 1, 1).addComponent(this.returnIdTextField, -2, 68, -2).addGap(2, 2, 2).addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(this.locNameTextField, -2, 80, -2).addComponent(this.returnNameTextField, -2, 80, -2))).addComponent(this.amtTextField, -2, 150, -2).addComponent(this.locIdTextField, -2, 68, -2).addComponent(this.taxRefTextField, -2, 150, -2).addComponent(this.taxRef2TextField, -2, 150, -2).addComponent(this.taxRef4TextField, -2, 150, -2).addComponent(this.srcCurrAmtTextField, -2, 150, -2).addComponent(this.srcAmtTextField, -2, 150, -2).addComponent(this.currAmtTextField, -2, 150, -2)).addGap(1, 1, 1).addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(this.returnIdLovButton, -2, 23, -2).addComponent(this.locIdLovButton, -2, 23, -2))).addGroup(layout.createSequentialGroup().addComponent(this.currIdComboBox, -2, 80, -2).addGap(2, 2, 2).addComponent(this.currRateTextField, -2, 68, -2)))).addGroup(layout.createSequentialGroup().addGap(124, 124, 124).addComponent(this.remarkScrollPane))).addContainerGap()).addGroup(layout.createSequentialGroup().addGap(298, 298, 298).addComponent(this.timeStampLabel, -2, 120, -2).addPreferredGap(ComponentPlacement.RELATED).addComponent(this.timeStampTextField, -1, 150, -2).addGap(0, 0, 32767)));
        // Axis 0 is horizontal, so OK and Cancel share one width, the wider of the two.
        layout.linkSize(0, new Component[]{this.cancelButton, this.okButton});
        // Rows are mostly 23 pixels high with 2-pixel gaps, each row a centre-aligned parallel
        // group holding a left and a right label-field pair; the remark area is 69 high.
        layout.setVerticalGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(this.dummyLabel1).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(this.descriptionLabel, -2, 23, -2).addComponent(this.descriptionTextField, -2, 23, -2)).addGap(2, 2, 2).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(this.refDateDatePicker, -2, 23, -2).addComponent(this.refDateLabel, -2, 23, -2).addComponent(this.taxRefLabel, -2, 23, -2).addComponent(this.taxRefTextField, -2, 23, -2)).addGap(2, 2, 2).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(this.taxRef2Label, -2, 23, -2).addComponent(this.taxRef2TextField, -2, 23, -2).addComponent(this.taxRef1Label, -2, 23, -2).addComponent(this.taxRef1TextField, -2, 23, -2)).addGap(2, 2, 2).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(this.taxRef4Label, -2, 23, -2).addComponent(this.taxRef4TextField, -2, 23, -2).addComponent(this.taxRef3Label, -2, 23, -2).addComponent(this.taxRef3TextField, -2, 23, -2)).addGap(2, 2, 2).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(this.taxTypeLabel, -2, 23, -2).addComponent(this.taxTypeComboBox, -2, 23, -2).addComponent(this.currIdLabel, -2, 23, -2).addComponent(this.currIdComboBox, -2, 23, -2).addComponent(this.currRateTextField, -2, 23, -2)).addGap(2, 2, 2).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(this.taxIdLabel, -2, 23, -2).addComponent(this.taxIdTextField, -2, 23, -2).addComponent(this.taxNameTextField, -2, 23, -2).addComponent(this.taxIdLovButton, -2, 23, -2).addComponent(this.srcCurrAmtLabel, -2, 23, -2).addComponent(this.srcCurrAmtTextField, -2, 23, -2)).addGap(2, 2, 2).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(this.taxRateLabel, -2, 23, -2).addComponent(this.taxRateTextField, -2, 23, -2).addComponent(this.srcAmtLabel, -2, 23, -2).addComponent(this.srcAmtTextField, -2, 23, -2)).addGap(2, 2, 2).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(this.currAmtTextField, -2, 23, -2).addComponent(this.currAmtLabel, -2, 23, -2).addComponent(this.cancelFlgLabel, -2, 23, -2).addComponent(this.cancelFlgCheckBox, -2, 23, -2)).addGroup(layout.createParallelGroup(Alignment.LEADING).addGroup(layout.createSequentialGroup().addGap(2, 2, 2).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(this.taxSignComboBox, -2, 23, -2).addComponent(this.taxSignLabel, -2, -1, -2))).addGroup(Alignment.TRAILING, layout.createSequentialGroup().addGap(1, 1, 1).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(this.amtLabel, -2, 23, -2).addComponent(this.amtTextField, -2, 23, -2)))).addGap(1, 1, 1).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(this.taxInvNoLabel, -2, 23, -2).addComponent(this.taxInvNoTextField, -2, 23, -2).addComponent(this.locIdTextField, -2, 23, -2).addComponent(this.locNameTextField, -2, 23, -2).addComponent(this.locIdLovButton, -2, 23, -2).addComponent(this.locIdLabel, -2, 23, -2)).addGap(2, 2, 2).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(this.cancelDateLabel, -2, 23, -2).addComponent(this.cancelDateDatePicker, -2, 23, -2).addComponent(this.returnIdTextField, -2, 23, -2).addComponent(this.returnNameTextField, -2, 23, -2).addComponent(this.returnIdLovButton, -2, 23, -2).addComponent(this.returnIdLabel, -2, 23, -2)).addGap(2, 2, 2).addGroup(layout.createParallelGroup(Alignment.LEADING).addComponent(this.remarkLabel, -2, 23, -2).addComponent(this.remarkScrollPane, -2, 69, -2)).addGap(2, 2, 2).addGroup(layout.createParallelGroup(Alignment.CENTER).addComponent(this.redKeyLabel, -2, 23, -2).addComponent(this.redKeyTextField, -2, 23, -2).addComponent(this.timeStampLabel, -2, 23, -2).addComponent(this.timeStampTextField, -2, 23, -2)).addPreferredGap(ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(Alignment.BASELINE).addComponent(this.okButton).addComponent(this.cancelButton))).addGroup(layout.createSequentialGroup().addGap(111, 111, 111).addComponent(this.dummyLabel2))).addContainerGap(13, 32767)));
        // Axis 1 is vertical, so the two buttons also share one height.
        layout.linkSize(1, new Component[]{this.cancelButton, this.okButton});
        // Binding starts here, after the widgets and layout exist and before postInit fills the
        // tax type box, so later selection changes reach the LOV button.
        this.bindingGroup.bind();
    }

    /**
     * The action listener attached to taxRefTextField leads here, and the body does nothing.
     */
    private void taxRefTextFieldActionPerformed(ActionEvent evt) {
    }

    /**
     * Most widgets are public fields, so code outside the class can reach them directly as well as
     * through the getters.
     */
    public JLabel amtLabel;
    public JTextField amtTextField;
    /**
     * The two buttons stay private; their behaviour comes from the actions set in postInit.
     */
    private JButton cancelButton;
    public JXDatePicker cancelDateDatePicker;
    public JLabel cancelDateLabel;
    public JCheckBox cancelFlgCheckBox;
    public JLabel cancelFlgLabel;
    public JLabel currAmtLabel;
    public JTextField currAmtTextField;
    public GeneralSystemConstantComboBox currIdComboBox;
    public JLabel currIdLabel;
    public JTextField currRateTextField;
    public JLabel descriptionLabel;
    public JTextField descriptionTextField;
    /**
     * Empty labels used only to anchor the layout.
     */
    private JLabel dummyLabel1;
    private JLabel dummyLabel2;
    public JLabel locIdLabel;
    public GeneralLovButton locIdLovButton;
    public JTextField locIdTextField;
    public JTextField locNameTextField;
    private JButton okButton;
    public JLabel redKeyLabel;
    public JTextField redKeyTextField;
    public JXDatePicker refDateDatePicker;
    public JLabel refDateLabel;
    public JLabel remarkLabel;
    public JScrollPane remarkScrollPane;
    public JTextArea remarkTextArea;
    public JLabel returnIdLabel;
    public GeneralLovButton returnIdLovButton;
    public JTextField returnIdTextField;
    public JTextField returnNameTextField;
    public JLabel srcAmtLabel;
    public JTextField srcAmtTextField;
    public JLabel srcCurrAmtLabel;
    public JTextField srcCurrAmtTextField;
    public JLabel taxIdLabel;
    public GeneralLovButton taxIdLovButton;
    public JTextField taxIdTextField;
    public JLabel taxInvNoLabel;
    public JTextField taxInvNoTextField;
    public JTextField taxNameTextField;
    public JLabel taxRateLabel;
    public JTextField taxRateTextField;
    public JLabel taxRef1Label;
    public JTextField taxRef1TextField;
    public JLabel taxRef2Label;
    public JTextField taxRef2TextField;
    public JLabel taxRef3Label;
    public JTextField taxRef3TextField;
    public JLabel taxRef4Label;
    public JTextField taxRef4TextField;
    public JLabel taxRefLabel;
    public JTextField taxRefTextField;
    public GeneralSystemConstantComboBox taxSignComboBox;
    public JLabel taxSignLabel;
    public GeneralSystemConstantComboBox taxTypeComboBox;
    public JLabel taxTypeLabel;
    public JLabel timeStampLabel;
    public JTextField timeStampTextField;
    /**
     * Holds the tax type binding; bound at the end of initComponents.
     */
    private BindingGroup bindingGroup;
}
