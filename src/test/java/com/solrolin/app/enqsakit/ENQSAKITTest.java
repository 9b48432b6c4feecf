/*
 * Checks the sales kit line enquiry under two users. With full rights, the test searches and runs
 * four row actions on the first row while a Dialogs recorder collects the text each action shows.
 * It then prints the list through the dynamic report action and enters by document and customer as
 * another application would. With a restricted user, it adds user controls and a role privilege
 * one at a time and searches again after each change. This shows how category, customer and
 * own-document controls filter rows, and how the privilege reveals the cost price column. The
 * current user is a shared static, so each test sets it first.
 */
package com.solrolin.app.enqsakit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririren.beans.Samaslinekit;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.TestDatabase;
import com.bririren.persistence.LocalPersistence;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.framework.Dialogs;
import com.solrolin.epbtls.framework.GotoEnquiryActionValueContext;
import com.solrolin.epbtls.framework.action.PrintDynamicReportAction;

import java.util.List;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JRPrintElement;
import net.sf.jasperreports.engine.JRPrintText;

import org.junit.BeforeClass;
import org.junit.Test;

public class ENQSAKITTest {

    @BeforeClass
    public static void setUpClass() {
        TestDatabase.use("enqsakit");
    }

    /**
     * Runs a data change on the shared connection that the views also read from, so the next
     * search sees the change.
     */
    private static void execute(String sql) throws Exception {
        LocalPersistence.getSharedConnection().createStatement().executeUpdate(sql);
    }

    @Test
    public void listsPostedKitLinesAndActsOnTheSelectedOne() throws Throwable {
        // The user is set before the application is built, because the user decides which columns
        // and rows the view allows.
        EpbSharedObjects.setUserId("ADMIN");
        ENQSAKIT enqsakit = new ENQSAKIT();
        CompoundView view = (CompoundView) enqsakit.getApplicationView();
        Block block = view.getRootBlock();
        view.search();
        // posted lines of org 01, newest first; the closed SA00002 is left out
        List<Object> rows = view.getRows(block);
        assertEquals(3, rows.size());
        assertEquals("SA00001", ((Samaslinekit) rows.get(0)).getDocId());
        assertEquals("SA00003", ((Samaslinekit) rows.get(2)).getDocId());
        assertTrue(view.isFieldVisible(block, "kitCostPrice"));

        view.selectRow(block, 0);
        // Creating the recorder before the actions captures each dialog they open. The assertions
        // below read the texts by index, in the order the four actions run.
        Dialogs dialogs = new Dialogs();
        Dialogs.findAction(view, "Samaslinekit", "Stock Quantity").actionPerformed(null);
        Dialogs.findAction(view, "Samaslinekit", "Stock Info").actionPerformed(null);
        Dialogs.findAction(view, "Samaslinekit", "View Source").actionPerformed(null);
        Dialogs.findAction(view, "Samaslinekit", "View Attachment").actionPerformed(null);
        List<String> texts = dialogs.stop();
        // Passing the text as the assert message makes a failure print the whole dialog text.
        assertTrue(texts.get(0), texts.get(0).contains("S01 | Main Store | 12 | S02 | Parts Store | 3 | Total |  | 15"));
        assertTrue(texts.get(1), texts.get(1).contains("NAME | Office chair set | MODEL | OC-2"));
        assertTrue(texts.get(2), texts.get(2).contains("Application SAN is not in this program"));
        assertTrue(texts.get(3), texts.get(3).contains("Signed order SA00001"));

        // The report is built in memory from the view and the application. Every text element on
        // the first page is joined with '|', so the title and the column names can be matched as
        // one string.
        JasperPrint print = new PrintDynamicReportAction(view, enqsakit, block).createJasperPrint();
        StringBuilder printed = new StringBuilder();
        for (JRPrintElement element : print.getPages().get(0).getElements()) {
            if (element instanceof JRPrintText) {
                printed.append(((JRPrintText) element).getFullText()).append('|');
            }
        }
        assertTrue(printed.toString(), printed.toString().startsWith("ENQSAKIT - Sales Kit Enquiry|docId|docDate|"));
        assertTrue(printed.toString().contains("|SA00003|"));

        // another application asks for the lines of one document of a customer
        enqsakit.action(new GotoEnquiryActionValueContext("01", "01", "SA00001", "C001"));
        // Entering with org, location, document and customer narrows the list to the two lines of
        // that document.
        assertEquals(2, view.getRows(block).size());
        assertEquals(0, enqsakit.close(0));
    }

    @Test
    public void limitsUsersToTheirControlsAndPrivileges() throws Exception {
        EpbSharedObjects.setUserId("MARY");
        ENQSAKIT enqsakit = new ENQSAKIT();
        CompoundView view = (CompoundView) enqsakit.getApplicationView();
        Block block = view.getRootBlock();
        // Without the cost price privilege, the column is hidden as soon as the view is built.
        assertFalse(view.isFieldVisible(block, "kitCostPrice"));
        view.search();
        assertEquals(3, view.getRows(block).size());
        // stationery only: no furniture lines, shown as an empty list
        execute("INSERT INTO EP_USER_CONT (REC_KEY, USER_ID, CONT_TYPE, CONT_ID) VALUES (1, 'MARY', 'STKREFCAT', 'STAT')");
        // The stock category control takes effect on the next search. The data holds no lines in
        // that category, so the list comes back empty rather than unfiltered.
        view.search();
        assertTrue(view.getRows(block).isEmpty());
        // The category is switched, and a customer category control is added below. Both controls
        // apply together and leave two lines.
        execute("UPDATE EP_USER_CONT SET CONT_ID = 'FURN' WHERE REC_KEY = 1");
        execute("INSERT INTO EP_USER_CONT (REC_KEY, USER_ID, CONT_TYPE, CONT_ID) VALUES (2, 'MARY', 'CUSTOMERCAT', 'RET')");
        view.search();
        assertEquals(2, view.getRows(block).size());
        // only her own sales documents
        execute("INSERT INTO EP_USER_CONT (REC_KEY, USER_ID, CONT_TYPE, CONT_ID) VALUES (3, 'MARY', 'OWNDOC', 'SAN')");
        // The own-document control for the sales application keeps only documents this user
        // raised, and the data holds none.
        view.search();
        assertTrue(view.getRows(block).isEmpty());
        execute("DELETE FROM EP_USER_CONT");
        execute("INSERT INTO EP_ROLE_PRIV (ROLE_ID, APP_CODE, PRIV_ID) VALUES ('CASHIER', 'ENQSAKIT', 'TRNCOSTPRICE')");
        // After the controls are cleared and the privilege is granted to a role, a new instance is
        // built so the privilege is read again. The old block object is passed only to name the
        // field.
        assertTrue(((CompoundView) new ENQSAKIT().getApplicationView()).isFieldVisible(block, "kitCostPrice"));
        // Restores the full-rights user so that tests assuming it are not affected by this one.
        EpbSharedObjects.setUserId("ADMIN");
    }
}
