/*
 * Drives SBOOKINGSUBMIT through its real buttons and tables against the sbookingsubmit test
 * database. Quantities are typed into a colour-by-size grid for the selected booking rows and
 * confirmed. AssignedDialog then lists the assignments and, on confirm, writes rows to
 * SBOOKING_DIST_LOG and EP_TRANSFER_QUEUE. The app is opened through ApplicationPool as a full
 * host. A DialogAnswerer answers yes to boxes and collects their texts, and in the first test it
 * also inspects and confirms the AssignedDialog. Stored results are checked with plain SQL on the
 * shared connection.
 */
package com.solrolin.app.sbookingsubmit.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.ApplicationPool;
import com.bririren.framework.TestDatabase;
import com.bririren.persistence.LocalPersistence;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbdtm.controller.EpbTableModel;
import com.solrolin.epbfrw.DialogAnswerer;
import com.solrolin.epbtls.framework.EpbApplicationHost;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

public class SBOOKINGSUBMITTest {

    /**
     * The home runs under app code SHELL; the dialog test copies it and sets the app code to
     * SBOOKINGSUBMIT.
     */
    private static final ApplicationHome HOME = new ApplicationHome("SHELL", "E", "01", "01", "ADMIN");

    @BeforeClass
    public static void setUpClass() {
        TestDatabase.use("sbookingsubmit");
    }

    /**
     * The helper returns the first column of the first row, so it also reads a single STK_QTY
     * value. The query must return at least one row.
     */
    private static int count(String sql) throws Exception {
        try (Statement statement = LocalPersistence.getSharedConnection().createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
            resultSet.next();
            return resultSet.getInt(1);
        }
    }

    private static void select(SBOOKINGSUBMIT app, int row) {
        // Using the same index for both ends selects exactly that one row.
        app.sbookingDistTable.getSelectionModel().setSelectionInterval(row, row);
    }

    /**
     * Types the quantity into the cell of the colour and size of the attribute grid.
     */
    private static void setQuantity(SBOOKINGSUBMIT app, String colour, String size, int quantity) {
        // The grid table is the view of the scroll pane that is the panel's first child. Column 0
        // holds colours, and the other columns are headed by sizes, or by "Qty" when the item has
        // no second attribute.
        JTable matrix = (JTable) ((JScrollPane) app.attributeMatrixPanel.getComponent(0)).getViewport().getView();
        for (int row = 0; row < matrix.getRowCount(); row++) {
            if (colour.equals(matrix.getValueAt(row, 0))) {
                // getColumnIndex throws IllegalArgumentException when no column has that header.
                // Every row with the matching colour is set.
                matrix.setValueAt(quantity, row, matrix.getColumnModel().getColumnIndex(size));
            }
        }
    }

    /**
     * The map uses the column keys AssignedDialog keeps for one assignment.
     */
    private static Map<String, Object> assignment(String custshopId, BigDecimal sbookingRecKey, String stkQty) {
        Map<String, Object> assignment = new HashMap<String, Object>();
        assignment.put("CUSTSHOP_ID", custshopId);
        assignment.put("CUSTSHOP_NAME", "Head Shop");
        assignment.put("BOOK_ID", "B001");
        assignment.put("STK_ID", "TS01");
        assignment.put("SBOOKING_REC_KEY", sbookingRecKey);
        assignment.put("STK_QTY", new BigDecimal(stkQty));
        return assignment;
    }

    @Test
    public void spreadsABookingAndLogsTheSpread() throws Exception {
        final List<Object[]> summaries = new ArrayList<Object[]>();
        // The list keeps the callback from handling the same dialog twice while it is showing.
        final List<AssignedDialog> shown = new ArrayList<AssignedDialog>();
        try (DialogAnswerer answerer = new DialogAnswerer(JOptionPane.YES_OPTION, dialog -> {
            if (dialog instanceof AssignedDialog && !shown.contains(dialog)) {
                AssignedDialog assignedDialog = (AssignedDialog) dialog;
                shown.add(assignedDialog);
                EpbTableModel upper = (EpbTableModel) assignedDialog.sbookingmasTable.getModel();
                for (int i = 0; i < upper.getRowCount(); i++) {
                    Map<String, Object> row = upper.getColumnToValueMapping(i);
                    // Each summary records the shop, its quantity and net totals, and the number
                    // of rows the lower log table holds at that moment.
                    summaries.add(new Object[]{row.get("CUSTSHOP_ID"), row.get("TOTAL_QTY"), row.get("TOTAL_NET"),
                        Integer.valueOf(assignedDialog.sbookinglineLogTable.getRowCount())});
                }
                // Confirm is clicked later, after the callback has returned.
                SwingUtilities.invokeLater(() -> assignedDialog.confirmButton.doClick());
            }
        })) {
            EpbApplicationHost host = (EpbApplicationHost) ApplicationPool.getInstance().openApplication("SBOOKINGSUBMIT", HOME, null);
            SBOOKINGSUBMIT app = (SBOOKINGSUBMIT) host.getEpbApplication();
            app.bookIdTextField.setText("B001");
            // Typing the book id is enough to fill in its name from the database.
            assertEquals("Spring booking", app.bookNameTextField.getText());
            app.queryButton.doClick();
            // The query fills the table asynchronously, so the test polls up to 100 × 50 ms = 5 s
            // for the three rows.
            for (int i = 0; i < 100 && app.sbookingDistTable.getRowCount() < 3; i++) {
                Thread.sleep(50);
            }
            // An empty task on the event thread flushes any table updates still pending.
            SwingUtilities.invokeAndWait(() -> { });
            assertEquals(3, app.sbookingDistTable.getRowCount());
            assertEquals("MUG1", ((EpbTableModel) app.sbookingDistTable.getModel()).getColumnToValueMapping(0).get("STK_ID"));

            select(app, 0);
            // The first row, MUG1, cannot be confirmed; the second row can.
            assertFalse(app.confirmButton.isEnabled());
            select(app, 1);
            assertTrue(app.confirmButton.isEnabled());
            setQuantity(app, "RED", "M", 3);
            setQuantity(app, "BLUE", "L", 2);
            app.confirmButton.doClick();
            select(app, 2);
            setQuantity(app, "RED", "S", 1);
            app.confirmButton.doClick();
            select(app, 1);
            assertEquals(2, app.attributeMatrixPanel.getCurrentSatisfiedAttributeMatrixBeans().size());
            setQuantity(app, "RED", "M", 4);
            // Confirming RED/M again replaces the earlier 3, as the stored STK_QTY of 4 for record
            // 7131 shows.
            app.confirmButton.doClick();

            app.viewButton.doClick();
            // When viewButton.doClick returns, the dialog has been shown once and confirmed.
            assertEquals(1, shown.size());
            assertEquals(2, summaries.size());
            // The order of the upper rows is not fixed, so the shop row is picked out by its id
            // 01.
            Object[] shop = "01".equals(summaries.get(0)[0]) ? summaries.get(0) : summaries.get(1);
            Object[] customer = shop == summaries.get(0) ? summaries.get(1) : summaries.get(0);
            assertEquals(0, new BigDecimal("6").compareTo((BigDecimal) shop[1]));
            assertEquals(0, new BigDecimal("75").compareTo((BigDecimal) shop[2]));
            assertEquals("C001", customer[0]);
            assertEquals(0, new BigDecimal("12").compareTo((BigDecimal) customer[2]));
            // The log count depends on which summary came first: 2 lines for the shop and 1 for
            // the customer.
            assertEquals(summaries.get(0)[0].equals("01") ? 2 : 1, summaries.get(0)[3]);
            assertEquals("Generation succeeded", answerer.messages.get(answerer.messages.size() - 1));
            // The shared suffix limits each query to the log rows of the three bookings spread
            // above.
            String spread = " FROM SBOOKING_DIST_LOG WHERE SBOOKING_REC_KEY IN (7131, 7132, 7134)";
            assertEquals(3, count("SELECT COUNT(*)" + spread));
            assertEquals(4, count("SELECT STK_QTY" + spread + " AND SBOOKING_REC_KEY = 7131"));
            // All three log rows share one REC_KEY_REF, so they came from a single confirm.
            assertEquals(1, count("SELECT COUNT(DISTINCT REC_KEY_REF)" + spread));
            // Each log row was queued once for transfer.
            assertEquals(3, count("SELECT COUNT(*) FROM EP_TRANSFER_QUEUE WHERE SRC_REC_KEY IN (SELECT REC_KEY" + spread + ")"));
            // Confirming empties the dialog's list of assignments.
            assertTrue(shown.get(0).assignedColumnToValueMappings.isEmpty());
            // With colours only, a confirmed quantity shows again when the row is selected again.
            try (Statement statement = LocalPersistence.getSharedConnection().createStatement()) {
                statement.executeUpdate("UPDATE STKMAS SET STKATTR2_ID = NULL WHERE STK_ID = 'TS01'");
            }
            // Selecting another row and then coming back reloads row 1's grid, which now has
            // colours only.
            select(app, 0);
            select(app, 1);
            setQuantity(app, "RED", "Qty", 3);
            app.confirmButton.doClick();
            select(app, 0);
            select(app, 1);
            assertEquals(1, app.attributeMatrixPanel.getCurrentSatisfiedAttributeMatrixBeans().size());
            // Closing the host keeps the opened application from carrying over to other tests.
            assertEquals(0, ApplicationPool.getInstance().closeApplication(host, 1));
        }
    }

    @Test
    public void confirmRefusesAnEmptyListAndRollsBackOnError() throws Exception {
        // With no callback, the answerer only answers yes and collects the message texts.
        try (DialogAnswerer answerer = new DialogAnswerer(JOptionPane.YES_OPTION, null)) {
            AssignedDialog assignedDialog = new AssignedDialog();
            ApplicationHomeVariable applicationHomeVariable = new ApplicationHomeVariable(HOME);
            applicationHomeVariable.setHomeAppCode("SBOOKINGSUBMIT");
            // The dialog must be initialised with a home before it is used directly.
            assignedDialog.initialize(applicationHomeVariable);
            assignedDialog.confirmButton.doClick();
            assertEquals("No records to confirm", answerer.messages.get(0));

            int logRows = count("SELECT COUNT(*) FROM SBOOKING_DIST_LOG");
            int queueRows = count("SELECT COUNT(*) FROM EP_TRANSFER_QUEUE");
            // Record 7133 is a valid booking but 999999 is not, so the first confirm fails partway
            // through.
            assignedDialog.assignedColumnToValueMappings.add(assignment("01", new BigDecimal("7133"), "5"));
            assignedDialog.assignedColumnToValueMappings.add(assignment("01", new BigDecimal("999999"), "1"));
            EpbTableModel upper = (EpbTableModel) assignedDialog.sbookingmasTable.getModel();
            Map<String, Object> summary = assignment("01", null, "6");
            // The summary row has a null record key; selecting it lists the shop's assignments in
            // the lower table.
            upper.addRow(summary);
            assignedDialog.confirmButton.doClick();
            // The failed confirm rolled back the log row it could have written for 7133. It also
            // kept both assignments.
            assertEquals(logRows, count("SELECT COUNT(*) FROM SBOOKING_DIST_LOG"));
            assertEquals(queueRows, count("SELECT COUNT(*) FROM EP_TRANSFER_QUEUE"));
            assertEquals(2, assignedDialog.assignedColumnToValueMappings.size());

            assignedDialog.sbookingmasTable.getSelectionModel().setSelectionInterval(0, 0);
            assertEquals(2, assignedDialog.sbookinglineLogTable.getRowCount());
            // The lower table's order is not fixed, so the row for 999999 is found by its key.
            int badRow = new BigDecimal("999999").equals(((EpbTableModel) assignedDialog.sbookinglineLogTable.getModel())
                    .getColumnToValueMapping(0).get("SBOOKING_REC_KEY")) ? 0 : 1;
            assignedDialog.sbookinglineLogTable.getSelectionModel().setSelectionInterval(badRow, badRow);
            assignedDialog.deleteButton.doClick();
            // Deleting the row also removes it from the assignment list, so only the 7133
            // assignment is confirmed next.
            assertEquals(1, assignedDialog.assignedColumnToValueMappings.size());
            assignedDialog.confirmButton.doClick();
            // The retried confirm adds exactly one log row and one queue row.
            assertEquals(logRows + 1, count("SELECT COUNT(*) FROM SBOOKING_DIST_LOG"));
            assertEquals(queueRows + 1, count("SELECT COUNT(*) FROM EP_TRANSFER_QUEUE"));
        }
    }
}
