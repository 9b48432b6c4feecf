/*
 * Drives the NPOUT payment enquiry as ADMIN against the npout database through a search, the line
 * and trace tabs of a payment, the View Source jump into GLDTL, a status transition and a search
 * by document id. The view keeps its state from step to step, so the root row selected last
 * decides which lines, traces and actions the later assertions see.
 */
package com.solrolin.app.npout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririren.beans.EpDoctrace;
import com.bririren.framework.ApplicationPool;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.EnquiryViewBuilder;
import com.bririren.framework.TestDatabase;
import com.bririren.pst.entity.Npoutline;
import com.bririren.pst.entity.Npoutmas;
import com.solrolin.app.gldtl.bean.GldtlView;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.framework.Dialogs;
import com.solrolin.epbtls.framework.DocumentTransitionFunctionGroup;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class NPOUTTest {

    @BeforeClass
    public static void setUpClass() {
        // Opened once for the class, before the test runs.
        TestDatabase.use("npout");
    }

    @Test
    public void listsTheUsersPaymentsWithTheirLinesAndTrace() throws Throwable {
        // Set before NPOUT is created so that the view's criteria pick up this user.
        EpbSharedObjects.setUserId("ADMIN");
        NPOUT npout = new NPOUT();
        CompoundView view = (CompoundView) npout.getApplicationView();
        Block root = view.getRootBlock();
        view.search();
        // the user's supplier payments at location 01, newest first
        List<Object> rows = view.getRows(root);
        assertEquals(2, rows.size());
        assertEquals("NP00001", ((Npoutmas) rows.get(0)).getDocId());
        // The root block's first calculator holds a total over the listed payments; compareTo is
        // used because BigDecimal equals also compares scale, so 800 and 800.00 would differ.
        assertEquals(0, new BigDecimal(800).compareTo((BigDecimal) root.getCalculators().get(0).getCurrentValue()));

        view.selectRow(root, 1);
        List<Object> lines = view.getRows(view.getBlock(0));
        assertEquals(1, lines.size());
        assertEquals("2100", ((Npoutline) lines.get(0)).getAccId());
        // a line's account is required but read-only: lines can be edited, not typed in anew
        assertNull(Dialogs.find(view, "Npoutline.New Line"));
        assertTrue(Dialogs.find(view, "Npoutline.Edit Line") != null);
        assertEquals(Character.valueOf('H'), ((EpDoctrace) view.getRows(view.getBlock(1)).get(0)).getActionType());
        // the line pays a general ledger open item: its source opens in GLDTL
        view.selectRow(view.getBlock(0), 0);
        Dialogs.findAction(view, "Npoutline", "View Source").actionPerformed(null);
        assertTrue(ApplicationPool.getInstance().containsApplication("GLDTL"));
        CompoundView gldtlView = (CompoundView) ApplicationPool.getInstance().getApplications().get(0).getApplicationView();
        // GLDTL opens with the source row already selected, here the open item with record key
        // 6106.
        assertEquals(new BigDecimal(6106), ((GldtlView) gldtlView.getSelectedRows(gldtlView.getRootBlock()).get(0)).getRecKey());
        // Empties the pool so the GLDTL instance does not stay open into the later checks.
        ApplicationPool.cleanup();
        // the payment has no source document
        view.selectRow(root, 1);
        assertFalse(Dialogs.findAction(view, "Npoutmas", "View Source").isEnabled());

        // The array lists the transition codes the group offers; transit returns null when a move
        // is allowed and a message when it is refused.
        DocumentTransitionFunctionGroup transitions = new DocumentTransitionFunctionGroup(view, new int[]{0, 1, 2, 3, 11, 12, 13});
        assertNull(transitions.transit(1, rows.get(1)));
        assertTrue(transitions.transit(1, rows.get(0)) != null);
        // Searching again reloads the stored status that the accepted transition wrote.
        view.search();
        assertEquals(Character.valueOf('E'), ((Npoutmas) view.getRows(root).get(1)).getStatusFlg());

        CriteriaItem docId = new CriteriaItem("docId", String.class);
        docId.setKeyWord("=");
        // Lower case and surrounding spaces still match NP00002, so the docId value is normalised
        // before the query runs.
        docId.setValue(" np00002 ");
        EnquiryViewBuilder.setPreloadedCriteriaItems(view, Collections.singleton(docId));
        view.search();
        assertEquals(1, view.getRows(root).size());
        assertEquals(0, npout.close(0));
    }
}
