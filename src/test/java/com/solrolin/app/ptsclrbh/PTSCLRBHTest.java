/*
 * Tests the PTSCLRBH points clearing batch application on the ptsclrbh database: its opening
 * criteria, the line tab with its VIP lookup and validation, a View Source jump to an application
 * the program lacks, a new batch, and the document id criteria reformer. A Swing timer catches and
 * closes the message dialog so the test does not wait on it.
 */
package com.solrolin.app.ptsclrbh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririren.beans.EpDoctrace;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.EnquiryViewBuilder;
import com.bririren.framework.OrderItem;
import com.bririren.framework.TestDatabase;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.pst.entity.Ptsclrline;
import com.bririren.pst.entity.Ptsclrmas;
import com.solrolin.epbtls.framework.DocumentStandardFunctionPanel;
import com.solrolin.epbtls.framework.action.ViewSourceAction;
import com.solrolin.epbtls.framework.reformer.CriteriaReformerMarks;

import java.awt.Window;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

public class PTSCLRBHTest {

    @BeforeClass
    public static void setUpClass() {
        TestDatabase.use("ptsclrbh");
    }

    @Test
    public void maintainsPointsClearingBatches() {
        PTSCLRBH ptsclrbh = new PTSCLRBH();
        CompoundView view = (CompoundView) ptsclrbh.getApplicationView();
        List<String> criteria = new ArrayList<>();
        for (CriteriaItem criteriaItem : EnquiryViewBuilder.getCurrentCriteriaItems(view)) {
            // Values are left out, so the date of the run does not affect the check.
            criteria.add(criteriaItem.getFieldName() + criteriaItem.getKeyWord().trim());
        }
        // location 01, dated up to today (DEFDATE B of PTSCLRBHN), any user
        assertEquals(new HashSet<>(Arrays.asList("docDate<=", "locId=")), new HashSet<>(criteria));
        Block root = view.getRootBlock();
        view.search();
        assertEquals(2, view.getRows(root).size());
        view.selectRow(root, 0);
        Block lineBlock = view.getBlock(0);
        assertEquals("V001", ((Ptsclrline) view.getRows(lineBlock).get(0)).getVipId());
        List<Object> traces = view.getRows(view.getBlock(1));
        assertEquals("POS", ((EpDoctrace) traces.get(0)).getSrcAppCode());

        DocumentStandardFunctionPanel documentStandardFunctionPanel = new DocumentStandardFunctionPanel(view);
        // newLine ties the line to the selected batch (key 70201) but leaves classId empty, so
        // storing it is refused.
        Ptsclrline line = (Ptsclrline) documentStandardFunctionPanel.newLine(lineBlock, view.getRows(root).get(0));
        assertEquals(new BigDecimal(70201), line.getMasRecKey());
        assertEquals("classId must not be empty", view.storeRow(lineBlock, line).get(0).getResultDescription());
        line.setVipId("V002");
        // automate runs the field's automation as if vipId had been typed, filling the name, class
        // and expiry date from VIP V002.
        view.automate(lineBlock, line, "vipId");
        assertEquals("Bob Lee", line.getName());
        assertEquals("SILVER", line.getClassId());
        assertEquals(java.sql.Date.valueOf("2025-05-31"), line.getExpireDate());
        assertTrue(view.storeRow(lineBlock, line).isEmpty());
        // A successful store stamps the current user, ADMIN, as the last updater and adds the line
        // to the tab, making two.
        assertEquals("ADMIN", line.getLastUpdateUserId());
        assertEquals(2, view.getRows(lineBlock).size());
        // V999 is not a VIP, so the same line is now refused.
        line.setVipId("V999");
        assertEquals("vipId does not exist", view.storeRow(lineBlock, line).get(0).getResultDescription());
        for (String fieldName : new String[]{"createUserId", "lastUpdate", "lastUpdateUserId"}) {
            assertFalse(view.isFieldEditable(lineBlock, line, fieldName));
        }
        assertTrue(view.isFieldEditable(lineBlock, line, "vipId"));

        // the trace of a POS sale: that application is not in this program
        final List<Object> messages = new ArrayList<>();
        // Every 50 ms the timer looks for a showing JDialog whose first content component is a
        // JOptionPane, keeps its message and disposes the dialog, which lets the modal dialog
        // shown by the action return.
        final Timer timer = new Timer(50, e -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
                    messages.add(((JOptionPane) ((JDialog) window).getContentPane().getComponent(0)).getMessage());
                    window.dispose();
                }
            }
        });
        timer.start();
        view.selectRow(view.getBlock(1), 0);
        // Block 1 is the trace block; its source application code is POS, which the action reports
        // instead of opening.
        new ViewSourceAction(view, 1, 3, "srcAppCode", "srcRecKey", "srcLocId").actionPerformed(null);
        // Stopped right after the action so it cannot close dialogs of later steps.
        timer.stop();
        assertEquals(Arrays.asList((Object) "Application POS is not in this program"), messages);

        // newDocument fills location 01, status 'A' and a create date; the batch stores once it
        // has a document id.
        Ptsclrmas batch = (Ptsclrmas) documentStandardFunctionPanel.newDocument();
        assertEquals("01", batch.getLocId());
        assertEquals(Character.valueOf('A'), batch.getStatusFlg());
        assertTrue(batch.getCreateDate() != null);
        batch.setDocId("PT0009");
        assertTrue(view.storeRow(root, batch).isEmpty());
        assertEquals(3, view.getRows(root).size());
        assertEquals(0, ptsclrbh.close(0));
    }

    @Test
    public void docIdCriteriaReformer() {
        PTSCLRBH ptsclrbh = new PTSCLRBH();
        CompoundView view = (CompoundView) ptsclrbh.getApplicationView();
        CriteriaItem docId = new CriteriaItem("docId", String.class);
        // Lower case, a comma and outer spaces: the reformer splits the value on the comma, trims
        // and upper-cases each id, and turns the criterion into IN.
        docId.setValue(" pt0001, PT0003 ");
        CriteriaItem remark = new CriteriaItem("remark", String.class);
        remark.setKeyWord(" LIKE ");
        remark.setValue("clearing");
        CriteriaItem[] reformed = CriteriaReformerMarks.DocIdCriteriaReformer().reform(new CriteriaItem[]{docId, remark});
        assertEquals(" IN ", reformed[0].getKeyWord());
        assertEquals(Arrays.asList((Object) "PT0001", "PT0003"), Arrays.asList(reformed[0].getValuesCopy()));
        // A criterion on another field comes back as the same object.
        assertTrue(reformed[1] == remark);
        // The reformed criteria find both batches, with PT0003 second.
        List<Object> batches = DatabaseBufferingThread.create(view.getRootBlock()).query(view.getValueContexts(view.getRootBlock()), reformed, new OrderItem[0]);
        assertEquals(2, batches.size());
        assertEquals("PT0003", ((Ptsclrmas) batches.get(1)).getDocId());

        // With BETWEEN the key word is kept, and only the two bounds are trimmed and upper-cased.
        docId.setKeyWord(" BETWEEN ");
        docId.setValue("pt0001 ");
        docId.addValue("pt0002");
        reformed = CriteriaReformerMarks.DocIdCriteriaReformer().reform(new CriteriaItem[]{docId});
        assertEquals(" BETWEEN ", reformed[0].getKeyWord());
        assertEquals(Arrays.asList((Object) "PT0001", "PT0002"), Arrays.asList(reformed[0].getValuesCopy()));
        assertEquals(0, ptsclrbh.close(0));
    }
}
