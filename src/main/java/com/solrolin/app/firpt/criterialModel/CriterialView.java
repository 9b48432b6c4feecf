/*
 * Builds a modal dialog that asks for the values of a report's parameters and hands back the
 * answers as a map. The private constructor lays out one label and input pair per parameter, keeps
 * each input in an ordered map by its code, and wires OK, Cancel and Escape to set the cancelled
 * flag and dispose the dialog. showDialog wraps the view in a modal JDialog and waits at
 * setVisible until one of those, or the window's close box, ends it. It then reads the flag and
 * turns every input into a CriteriaItem through getCriteriaItems. Anything thrown on the way is
 * logged, and the map comes back empty.
 */
package com.solrolin.app.firpt.criterialModel;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.BundleControl;
import com.bririren.framework.View;
import com.bririren.persistence.StyleConvertor;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.ExcelFinanceParam;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdesktop.swingx.JXDatePicker;

/**
 * The dialog that asks for the parameters of an Excel finance report, one field per
 * EXCEL_FINANCE_PARAM row in the order given: a date picker for PARAM_TYPE D, a text field for
 * any other.
 */
public class CriterialView extends View {

    /**
     * Key of the answer: "N" when the user confirmed, "Y" otherwise.
     */
    public static final String CANCELLED = "CANCELLED";
    /**
     * Key of the answer: an ArrayList of CriteriaItem, one per parameter.
     */
    public static final String LIST = "LIST";
    private static final Log LOG = LogFactory.getLog(CriterialView.class);
    /**
     * Compared with equals, so a null parameter type is never a date and gets a text field.
     */
    private static final Character PARAM_TYPE_DATE = 'D';
    private final ResourceBundle bundle = ResourceBundle.getBundle("firpt", BundleControl.getAppBundleControl());
    /**
     * Insertion order is the order of the parameter list, and getCriteriaItems returns the answers
     * in it. A repeated code keeps its first position in the map but holds the later component,
     * while both stay on the panel.
     */
    private final Map<String, JComponent> fields = new LinkedHashMap<>();
    /**
     * Starts true, so closing the window with its close box, which runs neither action, reads as
     * cancelled.
     */
    private boolean cancelled = true;

    private CriterialView(List<ExcelFinanceParam> excelFinanceParams) {
        JPanel fieldPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 4, 2, 4);
        constraints.anchor = GridBagConstraints.WEST;
        int y = 0;
        for (ExcelFinanceParam excelFinanceParam : excelFinanceParams) {
            JComponent field;
            if (PARAM_TYPE_DATE.equals(excelFinanceParam.getParamType())) {
                JXDatePicker datePicker = new JXDatePicker();
                // The picker shows and parses dates only in this pattern, and its getDate is what
                // becomes the answer.
                datePicker.setFormats("yyyy-MM-dd");
                field = datePicker;
            } else {
                field = new JTextField(18);
            }
            field.setName(excelFinanceParam.getParamCode());
            fields.put(excelFinanceParam.getParamCode(), field);
            // Each parameter takes its own grid row: the label goes in column 0 and the field in
            // column 1. The one constraints object can be reused because GridBagLayout copies it
            // on each add.
            constraints.gridy = y++;
            constraints.gridx = 0;
            fieldPanel.add(new JLabel(excelFinanceParam.getParamTitle()), constraints);
            constraints.gridx = 1;
            fieldPanel.add(field, constraints);
        }
        JButton okButton = new JButton(new AbstractAction(bundle.getString("ACTION_OK")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The flag is set before disposing because showDialog resumes as soon as the modal
                // dialog goes away and reads it straight away.
                cancelled = false;
                cleanUpAndDisposeContainer();
            }
        });
        okButton.setName("okButton");
        Action cancelAction = new AbstractAction(bundle.getString("ACTION_CANCEL")) {
            @Override
            public void actionPerformed(ActionEvent e) {
                cancelled = true;
                cleanUpAndDisposeContainer();
            }
        };
        JButton cancelButton = new JButton(cancelAction);
        cancelButton.setName("cancelButton");
        // Escape anywhere in the window runs the same action as the Cancel button.
        getInputMap(WHEN_IN_FOCUSED_WINDOW).put(KEY_STROKE_ESCAPE, "cancel");
        getActionMap().put("cancel", cancelAction);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        setLayout(new BorderLayout());
        add(fieldPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
    }

    /**
     * The answers, named by the Java style of each parameter's code.
     */
    private ArrayList<CriteriaItem> getCriteriaItems() {
        // A date answer is the picker's Date, or null when it is empty. A text answer is trimmed,
        // so "  ABC " gives "ABC" and "   " gives null.
        ArrayList<CriteriaItem> criteriaItems = new ArrayList<>();
        for (Map.Entry<String, JComponent> entry : fields.entrySet()) {
            CriteriaItem criteriaItem = new CriteriaItem(StyleConvertor.toJavaStyle(entry.getKey()));
            if (entry.getValue() instanceof JXDatePicker) {
                criteriaItem.setValue(((JXDatePicker) entry.getValue()).getDate());
            } else {
                String text = ((JTextField) entry.getValue()).getText().trim();
                criteriaItem.setValue(text.length() == 0 ? null : text);
            }
            criteriaItems.add(criteriaItem);
        }
        return criteriaItems;
    }

    /**
     * Shows the dialog and waits for the answer.
     *
     * @return CANCELLED and LIST; empty when the dialog could not be shown
     */
    public static Map<String, Object> showDialog(ApplicationHome applicationHome, List<ExcelFinanceParam> excelFinanceParams) {
        Map<String, Object> returnMap = new HashMap<>();
        try {
            CriterialView criterialView = new CriterialView(excelFinanceParams);
            // Modal, so setVisible below does not return until the dialog is disposed.
            JDialog dialog = new JDialog(EpbSharedObjects.getShellFrame(),
                    BusinessUtility.getAppTitle(applicationHome) + " - " + criterialView.bundle.getString("TITLE_CRITERIA"), true);
            // Disposing on close lets the close box end the modal wait as well, leaving cancelled
            // true.
            dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            dialog.getContentPane().add(criterialView);
            dialog.pack();
            dialog.setLocationRelativeTo(EpbSharedObjects.getShellFrame());
            dialog.setVisible(true);
            returnMap.put(CANCELLED, criterialView.cancelled ? "Y" : "N");
            // The fields are read after the dialog is disposed. Their components still hold what
            // was entered.
            returnMap.put(LIST, criterialView.getCriteriaItems());
        } catch (Throwable ex) {
            // After a failure the map holds neither CANCELLED nor LIST, so callers must expect
            // both keys to be missing.
            LOG.error("error showing report parameters", ex);
        }
        return returnMap;
    }
}
