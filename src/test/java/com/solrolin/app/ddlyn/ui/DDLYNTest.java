/*
 * Drives the DDLYN data-preparation job form through its whole life: a new job opened through the
 * application pool, its query built in the query-builder dialog, saving, edit and cancel, posting
 * and undoing it, and reopening by rec key. Each test wraps its work in a DialogAnswerer, which
 * answers YES to every dialog and records its message. The callback passed to it fills the query
 * builder whenever that dialog opens. The jobs come from the "ddlyn" data set, where rec key 7151
 * is "Nightly stock list", and later steps rely on what earlier steps saved.
 */
package com.solrolin.app.ddlyn.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.ApplicationPool;
import com.bririren.framework.TestDatabase;
import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.DataprepareMas;
import com.solrolin.epbaqb.ui.AdvancedQueryBuilder;
import com.solrolin.epbaqb.ui.AdvancedQueryBuilderDialog;
import com.solrolin.epbfrw.DialogAnswerer;
import com.solrolin.epbtls.framework.Dialogs;
import com.solrolin.epbtls.framework.EpbApplicationHost;
import com.solrolin.epbtls.framework.OpenDocumentActionValueContext;

import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

public class DDLYNTest {

    @BeforeClass
    public static void setUpClass() {
        TestDatabase.use("ddlyn");
    }

    /**
     * Looks up stored jobs by description, so checks read the database rather than the form.
     */
    private static List<Object> jobs(String description) {
        return LocalPersistence.getResultList(DataprepareMas.class, "SELECT * FROM DATAPREPARE_MAS WHERE DESCRIPTION = ?", description);
    }

    @Test
    public void opensNewJobAssemblesItsQueryAndStoresIt() {
        // Only the query-builder dialog gets the callback's work; every other dialog is simply
        // answered YES.
        try (DialogAnswerer answerer = new DialogAnswerer(JOptionPane.YES_OPTION, dialog -> {
            if (dialog instanceof AdvancedQueryBuilderDialog) {
                AdvancedQueryBuilder builder = ((AdvancedQueryBuilderDialog) dialog).getAdvancedQueryBuilder();
                builder.addCondition("STK_ID", "=", "TS01");
                builder.addCondition("LIST_PRICE", ">", "10");
                // Passing false orders the name descending, as the NAME DESC checked below shows.
                builder.addOrderBy("NAME", false);
                ((JButton) Dialogs.find(dialog, "okButton")).doClick();
            }
        })) {
            // Opening without a value context starts the form on a new, empty job.
            EpbApplicationHost host = (EpbApplicationHost) ApplicationPool.getInstance().openApplication("DDLYN",
                    new ApplicationHome("SHELL", "E", "01", "01", "ADMIN"), null);
            DDLYN ddlyn = (DDLYN) host.getEpbApplication();
            assertTrue(ddlyn.isShowing() || ddlyn.isVisible());
            assertTrue(ddlyn.descriptionTextField.isEditable());
            assertEquals("Active", ddlyn.statusFlgTextField.getText());
            assertEquals(Character.valueOf('D'), ddlyn.schTypeComboBox.getSelectedItem());
            assertEquals("Administrator", ddlyn.userNameTextField.getText());

            // Saving with no description is refused; the first message names DESCRIPTION and the
            // form stays editable.
            ddlyn.headerRecordNavigationToolBar.getSaveButton().doClick();
            assertTrue(answerer.messages.get(0).contains("DESCRIPTION"));
            assertTrue(ddlyn.descriptionTextField.isEditable());

            ddlyn.descriptionTextField.setText("Price list");
            ddlyn.schModeComboBox.setSelectedItem(Character.valueOf('S'));
            ddlyn.assembleSqlButton.doClick();
            // The conditions are joined with AND, the text value is quoted and the number 10 is
            // not.
            assertEquals("STK_ID = 'TS01' AND LIST_PRICE > 10", ddlyn.qWhereTextArea.getText());
            assertEquals("NAME DESC", ddlyn.qOrderbyTextArea.getText());
            ddlyn.headerRecordNavigationToolBar.getSaveButton().doClick();

            DataprepareMas stored = (DataprepareMas) jobs("Price list").get(0);
            assertEquals("STK_ID = 'TS01' AND LIST_PRICE > 10", stored.getQWhere());
            assertEquals(Character.valueOf('S'), stored.getSchMode());
            assertEquals("01", stored.getOrgId());
            // The saved job's doc id is its rec key as plain text, it is shown in the form, and
            // the form turns read-only.
            assertEquals(stored.getRecKey().toPlainString(), stored.getDocId());
            assertEquals(stored.getDocId(), ddlyn.docIdTextField.getText());
            assertFalse(ddlyn.descriptionTextField.isEditable());
            // Closing through the pool returns 0 and leaves the form closed.
            assertEquals(0, ApplicationPool.getInstance().closeApplication(host, 1));
            assertTrue(ddlyn.isClosed());
        }
    }

    @Test
    public void stepsThroughTheDocumentStates() {
        try (DialogAnswerer answerer = new DialogAnswerer(JOptionPane.YES_OPTION, null)) {
            DDLYN ddlyn = new DDLYN();
            Map<String, Object> parameters = new HashMap<String, Object>();
            // The rec key picks the job to show, and the list holds the one key that can be
            // stepped through.
            parameters.put(DDLYN.PARAMETER_REC_KEY, new BigDecimal("7151"));
            parameters.put(DDLYN.PARAMETER_REC_KEY_LIST, new ArrayList<BigDecimal>(Arrays.asList(new BigDecimal("7151"))));
            ddlyn.setParameters(parameters);
            assertEquals("Nightly stock list", ddlyn.descriptionTextField.getText());
            assertEquals("STK_ID LIKE 'T%'", ddlyn.qWhereTextArea.getText());
            assertFalse(ddlyn.descriptionTextField.isEditable());
            assertTrue(ddlyn.headerRecordNavigationToolBar.getEditButton().isEnabled());

            // Edit opens the description but leaves the doc date locked; Cancel restores the
            // stored text and locks the form.
            ddlyn.headerRecordNavigationToolBar.getEditButton().doClick();
            assertTrue(ddlyn.descriptionTextField.isEditable());
            assertFalse(ddlyn.docDateDatePicker.isEditable());
            ddlyn.descriptionTextField.setText("Changed");
            ddlyn.headerRecordNavigationToolBar.getCancelButton().doClick();
            assertEquals("Nightly stock list", ddlyn.descriptionTextField.getText());
            assertFalse(ddlyn.descriptionTextField.isEditable());

            // Posting stores status E, shows Posted and disables Edit; undoing it shows Active
            // again.
            ddlyn.functionMenu.postMenuItem.doClick();
            assertEquals("Posted", ddlyn.statusFlgTextField.getText());
            assertEquals(Character.valueOf('E'), ((DataprepareMas) jobs("Nightly stock list").get(0)).getStatusFlg());
            assertFalse(ddlyn.headerRecordNavigationToolBar.getEditButton().isEnabled());
            ddlyn.functionMenu.undoPostMenuItem.doClick();
            assertEquals("Active", ddlyn.statusFlgTextField.getText());

            // New clears the form and disables the function menu; Cancel goes back to the loaded
            // job.
            ddlyn.headerRecordNavigationToolBar.getNewButton().doClick();
            assertEquals("", ddlyn.docIdTextField.getText());
            assertFalse(ddlyn.functionMenu.isEnabled());
            ddlyn.headerRecordNavigationToolBar.getCancelButton().doClick();
            assertEquals("Nightly stock list", ddlyn.descriptionTextField.getText());

            // With EDITABLE set, the job opens in edit mode, so Save stores the new description as
            // exactly one row.
            parameters.put(DDLYN.PARAMETER_EDITABLE, Boolean.TRUE);
            ddlyn.setParameters(parameters);
            assertTrue(ddlyn.descriptionTextField.isEditable());
            ddlyn.descriptionTextField.setText("Nightly stock list, all shops");
            ddlyn.headerRecordNavigationToolBar.getSaveButton().doClick();
            assertEquals(1, jobs("Nightly stock list, all shops").size());

            // An unknown rec key shows "Synch failed" and leaves the form empty and editable, as
            // for a new job.
            parameters.put(DDLYN.PARAMETER_REC_KEY, new BigDecimal("999"));
            ddlyn.setParameters(parameters);
            assertEquals("Synch failed", answerer.messages.get(0));
            assertEquals("", ddlyn.recKeyTextField.getText());
            assertTrue(ddlyn.descriptionTextField.isEditable());

            // View Source or an alert opens the job of the rec key through the pool
            EpbApplicationHost host = (EpbApplicationHost) ApplicationPool.getInstance().openApplication("DDLYN",
                    new ApplicationHome("SHELL", "E", "01", "01", "ADMIN"), new OpenDocumentActionValueContext("DDLYN", new BigDecimal("7151"), false));
            // The renamed description shows that the form read the row saved above.
            assertEquals("Nightly stock list, all shops", ((DDLYN) host.getEpbApplication()).descriptionTextField.getText());
            ApplicationPool.cleanup();
        }
    }

    @Test
    public void assembleSqlCancelledKeepsTheQuery() {
        // A one-element array lets the lambda count the openings; the first is closed by Cancel,
        // the second by the window's close box.
        final int[] closings = {0};
        try (DialogAnswerer answerer = new DialogAnswerer(JOptionPane.YES_OPTION, dialog -> {
            if (dialog instanceof AdvancedQueryBuilderDialog) {
                ((AdvancedQueryBuilderDialog) dialog).getAdvancedQueryBuilder().addCondition("STK_ID", "=", "TS01");
                if (closings[0]++ == 0) {
                    ((JButton) Dialogs.find(dialog, "cancelButton")).doClick();
                } else {
                    dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
                }
            }
        })) {
            DDLYN ddlyn = new DDLYN();
            Map<String, Object> parameters = new HashMap<String, Object>();
            parameters.put(DDLYN.PARAMETER_REC_KEY, new BigDecimal("7151"));
            parameters.put(DDLYN.PARAMETER_REC_KEY_LIST, new ArrayList<BigDecimal>(Arrays.asList(new BigDecimal("7151"))));
            parameters.put(DDLYN.PARAMETER_EDITABLE, Boolean.TRUE);
            ddlyn.setParameters(parameters);
            // The where and order texts are joined with a bar so one string compares both.
            String query = ddlyn.qWhereTextArea.getText() + "|" + ddlyn.qOrderbyTextArea.getText();
            ddlyn.assembleSqlButton.doClick();
            assertEquals(query, ddlyn.qWhereTextArea.getText() + "|" + ddlyn.qOrderbyTextArea.getText());
            // the close box counts as cancel too
            ddlyn.assembleSqlButton.doClick();
            assertEquals(query, ddlyn.qWhereTextArea.getText() + "|" + ddlyn.qOrderbyTextArea.getText());
        }
    }
}
