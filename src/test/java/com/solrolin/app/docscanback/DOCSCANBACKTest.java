/*
 * Checks the scan-back enquiry. A search fills the master block, and selecting a master row drives
 * its two detail blocks, the log and the trace. An extra row is inserted first so the search has a
 * row to leave out. The last selection shows that a row with no log or trace empties both details.
 */
package com.solrolin.app.docscanback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririren.beans.DocscanbackView;
import com.bririren.beans.Docscanbacklog;
import com.bririren.beans.DocumentTrace;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.TestDatabase;
import com.bririren.persistence.LocalPersistence;

import java.math.BigDecimal;
import java.sql.Statement;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class DOCSCANBACKTest {

    @BeforeClass
    public static void setUpClass() {
        TestDatabase.use("docscanback");
    }

    @Test
    public void logAndTraceFollowTheSelectedRow() throws Exception {
        try (Statement statement = LocalPersistence.getSharedConnection().createStatement()) {
            // This row is created two days ago, so the search's from-today limit must drop it. The
            // count of two below depends on that.
            statement.execute("INSERT INTO DOCSCANBACK (REC_KEY, ORG_ID, APP_CODE, SRC_DOC_ID, CREATE_DATE) VALUES (9059, '01', 'CARDEXT', 'OLD', SYSDATE - 2)");
        }
        DOCSCANBACK docscanback = new DOCSCANBACK();
        CompoundView view = (CompoundView) docscanback.getApplicationView();
        Block master = view.getRootBlock();
        view.search();
        // org 01, created from today on, newest first
        List<Object> rows = view.getRows(master);
        assertEquals(2, rows.size());
        assertEquals("CE0002", ((DocscanbackView) rows.get(0)).getSrcDocId());

        Block logBlock = view.getBlock(0);
        Block traceBlock = view.getBlock(1);
        view.selectRow(master, 0);
        // Selecting row 0 loads its log, and the first log row is the one with key 9060.
        assertEquals(new BigDecimal(9060), ((Docscanbacklog) view.getRows(logBlock).get(0)).getRecKey());
        // the trace of the document the scan-back was made from (they share a trace key)
        DocumentTrace trace = (DocumentTrace) view.getRows(traceBlock).get(0);
        assertEquals("CE0002", trace.getSrcDocId());
        assertEquals(Character.valueOf('E'), trace.getStatusFlg());

        // Selecting the second row must replace the detail rows of the first, not add to them.
        view.selectRow(master, 1);
        assertTrue(view.getRows(logBlock).isEmpty());
        assertTrue(view.getRows(traceBlock).isEmpty());
        // The test expects close to return 0 once it has checked the view.
        assertEquals(0, docscanback.close(0));
    }
}
