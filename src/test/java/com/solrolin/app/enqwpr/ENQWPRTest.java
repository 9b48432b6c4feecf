/*
 * Checks the work request line enquiry. A full-rights search is checked for its first calculator
 * total, two source actions and a jump by document. A restricted user's price column then depends
 * on a role privilege, and the rows depend on a supplier category control. Data the test changes
 * goes through the shared connection that the views read, so each new search sees it.
 */
package com.solrolin.app.enqwpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririren.beans.Enqwpr;
import com.bririren.framework.Application;
import com.bririren.framework.ApplicationPool;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.TestDatabase;
import com.bririren.persistence.LocalPersistence;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.framework.Dialogs;
import com.solrolin.epbtls.framework.GotoEnquiryActionValueContext;

import java.math.BigDecimal;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class ENQWPRTest {

    @BeforeClass
    public static void setUpClass() {
        TestDatabase.use("enqwpr");
    }

    @Test
    public void listsTodaysPostedRequestLinesWithTotalsAndOpensTheirSources() throws Throwable {
        EpbSharedObjects.setUserId("ADMIN");
        ENQWPR enqwpr = new ENQWPR();
        CompoundView view = (CompoundView) enqwpr.getApplicationView();
        Block block = view.getRootBlock();
        view.search();
        List<Object> rows = view.getRows(block);
        assertEquals(2, rows.size());
        assertEquals(Integer.valueOf(1), ((Enqwpr) rows.get(0)).getLineNo());
        assertEquals("stkQty", block.getCalculators().get(0).getLabel());
        // compareTo ignores scale, so 12 and 12.00 compare as equal, where equals would not.
        assertEquals(0, new BigDecimal(12).compareTo((BigDecimal) block.getCalculators().get(0).getCurrentValue()));

        view.selectRow(block, 0);
        Dialogs dialogs = new Dialogs();
        // The source program of this line is not part of this program, so the action shows a
        // message instead of opening it.
        Dialogs.findAction(view, "Enqwpr", "View Source").actionPerformed(null);
        assertTrue(dialogs.stop().get(0).contains("Application WPRN is not in this program"));
        // the line was raised for operation OP10: its source opens in OPTMAS
        Dialogs.findAction(view, "Enqwpr", "View Source Document").actionPerformed(null);
        // The result is OR-ed over the whole pool, so any open application with the OPTMAS code
        // passes.
        boolean opened = false;
        for (Application application : ApplicationPool.getInstance().getApplications()) {
            opened |= "OPTMAS".equals(application.getApplicationHome().getAppCode());
        }
        assertTrue(opened);
        // Clears the pool so the opened application does not remain for later steps.
        ApplicationPool.cleanup();

        // Entering by document puts WPR00003 first in the list.
        enqwpr.action(new GotoEnquiryActionValueContext("01", "01", "WPR00003", null));
        assertEquals("WPR00003", ((Enqwpr) view.getRows(block).get(0)).getDocId());
    }

    @Test
    public void hidesPricesWithoutThePrivilegeAndKeepsToTheUsersSupplierCategories() throws Exception {
        EpbSharedObjects.setUserId("MARY");
        ENQWPR enqwpr = new ENQWPR();
        CompoundView view = (CompoundView) enqwpr.getApplicationView();
        Block block = view.getRootBlock();
        // Price columns are hidden without the purchase price privilege, while quantity stays
        // visible.
        assertFalse(view.isFieldVisible(block, "netPrice"));
        assertTrue(view.isFieldVisible(block, "stkQty"));
        // A supplier category that matches none of the lines empties the list. Switching it to
        // another category brings both lines back.
        LocalPersistence.getSharedConnection().createStatement().executeUpdate(
                "INSERT INTO EP_USER_CONT (REC_KEY, USER_ID, CONT_TYPE, CONT_ID) VALUES (1, 'MARY', 'SUPPLIERCAT', 'RAW')");
        view.search();
        assertTrue(view.getRows(block).isEmpty());
        LocalPersistence.getSharedConnection().createStatement().executeUpdate("UPDATE EP_USER_CONT SET CONT_ID = 'OFF'");
        view.search();
        assertEquals(2, view.getRows(block).size());
        LocalPersistence.getSharedConnection().createStatement().executeUpdate(
                "INSERT INTO EP_ROLE_PRIV (ROLE_ID, APP_CODE, PRIV_ID) VALUES ('CASHIER', 'ENQWPR', 'PURPRICE')");
        // A new instance is built after the grant, so the price column is shown.
        assertTrue(((CompoundView) new ENQWPR().getApplicationView()).isFieldVisible(block, "netPrice"));
        EpbSharedObjects.setUserId("ADMIN");
    }
}
