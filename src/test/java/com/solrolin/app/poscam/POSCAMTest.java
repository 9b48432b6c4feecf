/*
 * Runs the five campaign copies through one shared check and then tests the document functions on
 * POSCAM: status transitions and the trace they leave, the trace query of each copy's buffering
 * thread, importing lines from another campaign, assigning shops, and opening a trace's source
 * document. Each test gets a database of its own, named poscam1, poscam2 and so on, so a campaign
 * posted or cancelled in one test is back in its starting state in the next.
 */
package com.solrolin.app.poscam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririren.beans.EpDoctrace;
import com.bririren.framework.AbstractApplication;
import com.bririren.framework.Application;
import com.bririren.framework.ApplicationPool;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.EnquiryViewBuilder;
import com.bririren.framework.HandlerViews;
import com.bririren.framework.OrderItem;
import com.bririren.framework.TestDatabase;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.lov.LOVBeanMarks;
import com.bririren.pst.entity.PosMcItem;
import com.bririren.pst.entity.PosMcMas;
import com.bririren.pst.entity.PosMcScope;
import com.bririren.pst.entity.PosMcScopeVip;
import com.solrolin.app.poscam2.POSCAM2;
import com.solrolin.app.poscam5.POSCAM5;
import com.solrolin.app.poscam6.POSCAM6;
import com.solrolin.app.poscam7.POSCAM7;
import com.solrolin.epbtls.framework.DocumentStandardFunctionPanel;
import com.solrolin.epbtls.framework.DocumentTransitionFunctionGroup;
import com.solrolin.epbtls.framework.action.PbAssignAction;
import com.solrolin.epbtls.framework.action.PushImportDocumentLineAction;
import com.solrolin.epbtls.framework.action.ViewSourceAction;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;

/**
 * The five campaign enquiries POSCAM, POSCAM2, POSCAM5, POSCAM6 and POSCAM7, and the document
 * functions they rest on.
 */
public class POSCAMTest {

    /**
     * Counts the tests run so far; it is static so the count survives the new instance JUnit
     * creates for each test.
     */
    private static int databaseCount;

    @Before
    public void setUp() {
        // The pre-increment makes the first name poscam1.
        TestDatabase.use("poscam" + ++databaseCount);
    }

    /**
     * Searches as the copy opens (ADMIN's campaigns of location 01 dated up to today), selects
     * PC0001 and checks its tabs; then adds a line and checks the copy's defaults and read-only
     * fields.
     */
    private static void maintainsCampaigns(AbstractApplication application, Character subType, Character totalType, String... readOnlyFieldNames) {
        // The opening criteria are flattened to strings such as userId=ADMIN, with the key word
        // trimmed, so spacing around the operator does not matter.
        CompoundView view = (CompoundView) application.getApplicationView();
        List<String> criteria = new ArrayList<>();
        for (CriteriaItem criteriaItem : EnquiryViewBuilder.getCurrentCriteriaItems(view)) {
            criteria.add(criteriaItem.getFieldName() + criteriaItem.getKeyWord().trim() + criteriaItem.getValue());
        }
        // containsAll allows further criteria, such as the date limit, next to the two required
        // ones.
        assertTrue(criteria.containsAll(java.util.Arrays.asList("userId=ADMIN", "locId=01")));
        Block root = view.getRootBlock();
        view.search();
        List<Object> documents = view.getRows(root);
        assertEquals(2, documents.size());
        assertEquals("PC0001", ((PosMcMas) documents.get(0)).getDocId());
        view.selectRow(root, 0);
        Block itemBlock = view.getBlock(0);
        assertEquals(2, view.getRows(itemBlock).size());
        assertEquals("SH01", ((PosMcScope) view.getRows(view.getBlock(1)).get(0)).getShopId());
        assertEquals("GOLD", ((PosMcScopeVip) view.getRows(view.getBlock(2)).get(0)).getClassId());
        assertEquals(2, view.getRows(view.getBlock(3)).size());

        // newLine fills the item from the given campaign, so its master key is PC0001's record key
        // 70101; subType and totalType are the defaults that differ between copies.
        PosMcItem item = (PosMcItem) new DocumentStandardFunctionPanel(view).newLine(itemBlock, documents.get(0));
        assertEquals(new BigDecimal(70101), item.getMasRecKey());
        assertEquals(subType, item.getSubType());
        assertEquals(Character.valueOf('A'), item.getSubType1());
        assertEquals(totalType, item.getTotalType());
        assertEquals(Character.valueOf('N'), item.getHeadFlg());
        assertEquals(Character.valueOf('Y'), item.getPtsFlg());
        assertEquals(BigInteger.ZERO, item.getPriorityNo());
        // Each field's name is the failure message, and it must be locked exactly when it is in
        // the copy's read-only list, so a field wrongly locked and a field wrongly open both fail.
        for (String fieldName : new String[]{"subType", "createDate", "createUserId", "lastupdate", "lastupdateUserId", "netPrice", "timeStamp"}) {
            assertEquals(fieldName, java.util.Arrays.asList(readOnlyFieldNames).contains(fieldName), !view.isFieldEditable(itemBlock, item, fieldName));
        }
        // Refusals come in order: an empty subMcId first, then an id unknown for the organisation;
        // SPRING stores cleanly and brings the items from two to three.
        assertEquals("subMcId must not be empty", view.storeRow(itemBlock, item).get(0).getResultDescription());
        item.setSubMcId("NONE");
        assertEquals("orgId, subMcId does not exist", view.storeRow(itemBlock, item).get(0).getResultDescription());
        item.setSubMcId("SPRING");
        assertTrue(view.storeRow(itemBlock, item).isEmpty());
        assertEquals(3, view.getRows(itemBlock).size());
        assertEquals(0, application.close(0));
    }

    @Test
    public void poscam() {
        // POSCAM defaults subType to 'A', leaves subType and netPrice open and locks the audit
        // fields.
        maintainsCampaigns(new POSCAM(), 'A', null, "createDate", "createUserId", "lastupdate", "lastupdateUserId", "timeStamp");
    }

    @Test
    public void poscam2() {
        // POSCAM2 alone defaults subType to 'C' and locks it, while its last-update fields stay
        // editable.
        maintainsCampaigns(new POSCAM2(), 'C', null, "subType", "createDate", "createUserId", "timeStamp");
    }

    @Test
    public void poscam5() {
        // POSCAM5, like POSCAM6 below, locks netPrice but lets the audit fields be typed in.
        maintainsCampaigns(new POSCAM5(), 'A', null, "netPrice", "timeStamp");
    }

    @Test
    public void poscam6() {
        maintainsCampaigns(new POSCAM6(), 'A', null, "netPrice", "timeStamp");
    }

    @Test
    public void poscam7() {
        // POSCAM7 alone defaults totalType to 'A' and locks only timeStamp.
        maintainsCampaigns(new POSCAM7(), 'A', 'A', "timeStamp");
    }

    /**
     * Leaves the view with PC0001, the first row found, selected so that its tabs and actions
     * apply.
     */
    private static CompoundView openPc0001(AbstractApplication application) {
        CompoundView view = (CompoundView) application.getApplicationView();
        view.search();
        view.selectRow(view.getRootBlock(), 0);
        return view;
    }

    private static Object getStatus(CompoundView view, int row) {
        return ((PosMcMas) view.getRows(view.getRootBlock()).get(row)).getStatusFlg();
    }

    @Test
    public void transitionsFollowTheStatus() {
        CompoundView view = openPc0001(new POSCAM());
        // getActions holds one action per code in this order, so index 2 is code 2, which puts the
        // campaign on hold (status 'B').
        DocumentTransitionFunctionGroup group = new DocumentTransitionFunctionGroup(view, new int[]{0, 1, 2, 3, 11, 12, 13});
        Object pc0001 = view.getRows(view.getRootBlock()).get(0);
        group.getActions()[2].actionPerformed(null);
        assertEquals('B', getStatus(view, 0));
        // An allowed transition also writes a trace row, so the trace tab grows from two rows to
        // three.
        assertEquals(3, view.getRows(view.getBlock(3)).size());
        // A refusal names the document, its status and the action; after code 12 the post is
        // allowed and the status becomes 'E'.
        assertEquals("PC0001 is On hold: Post is not allowed", group.transit(1, view.getRows(view.getRootBlock()).get(0)));
        assertNull(group.transit(12, view.getRows(view.getRootBlock()).get(0)));
        assertNull(group.transit(1, view.getRows(view.getRootBlock()).get(0)));
        assertEquals('E', getStatus(view, 0));
        // A posted campaign cannot be cancelled at once; codes 3, 13 and 11 are each accepted
        // first, after which cancel succeeds.
        assertEquals("PC0001 is Posted: Cancel is not allowed", group.transit(0, view.getRows(view.getRootBlock()).get(0)));
        assertNull(group.transit(3, view.getRows(view.getRootBlock()).get(0)));
        assertNull(group.transit(13, view.getRows(view.getRootBlock()).get(0)));
        assertNull(group.transit(11, view.getRows(view.getRootBlock()).get(0)));
        assertNull(group.transit(0, view.getRows(view.getRootBlock()).get(0)));
        assertEquals("PC0001 is Cancelled: Reopen is not allowed", group.transit(13, view.getRows(view.getRootBlock()).get(0)));
        // the stored status, not the shown one, decides
        assertEquals("PC0001 is Cancelled: Hold is not allowed", group.transit(2, pc0001));

        // The search reloads the stored rows, where the cancelled campaign shows status 'X'.
        view.search();
        assertEquals('X', getStatus(view, 0));
        view.selectRow(view.getRootBlock(), 0);
        StringBuilder actionTypes = new StringBuilder();
        for (Object trace : view.getRows(view.getBlock(3))) {
            actionTypes.append(((EpDoctrace) trace).getActionType());
        }
        // Nine letters: the two traces stored at the start and one per accepted transition (2, 12,
        // 1, 3, 13, 11, 0); the four refused transitions leave no trace.
        assertEquals("PIHRPLOUC", actionTypes.toString());
    }

    @Test
    public void docTraceQueryOfEveryCopy() {
        CriteriaItem recKey = new CriteriaItem("recKey", BigDecimal.class);
        recKey.setValue(new BigDecimal(70101));
        CriteriaItem docId = new CriteriaItem("docId", String.class);
        docId.setValue("PC0001");
        // Each campaign copy, and PTSCLRBH, has its own EpDoctraceDBT, and every one must give the
        // same answers.
        for (Class<? extends DatabaseBufferingThread> dbtClass : java.util.Arrays.asList(EpDoctraceDBT.class, com.solrolin.app.poscam2.EpDoctraceDBT.class,
                com.solrolin.app.poscam5.EpDoctraceDBT.class, com.solrolin.app.poscam6.EpDoctraceDBT.class, com.solrolin.app.poscam7.EpDoctraceDBT.class,
                com.solrolin.app.ptsclrbh.EpDoctraceDBT.class)) {
            DatabaseBufferingThread dbt = DatabaseBufferingThread.create(new Block(EpDoctrace.class, dbtClass));
            // its own trace and that of PC0002, which shares its trace key
            List<Object> traces = dbt.query(null, new CriteriaItem[]{docId, recKey}, new OrderItem[0]);
            assertEquals(dbtClass.getName(), 2, traces.size());
            // The first trace found has record key 70141 and names PC0002's record key 70102 as
            // its source.
            assertEquals(new BigDecimal(70141), ((EpDoctrace) traces.get(0)).getRecKey());
            assertEquals(new BigDecimal(70102), ((EpDoctrace) traces.get(0)).getSrcRecKey());
            // With recKey alone and descending order, trace 70142 comes first.
            List<Object> descending = dbt.query(null, new CriteriaItem[]{recKey}, new OrderItem[]{new OrderItem("recKey", false)});
            assertEquals(new BigDecimal(70142), ((EpDoctrace) descending.get(0)).getRecKey());
            // A docId criterion without recKey returns no rows.
            assertTrue(dbt.query(null, new CriteriaItem[]{docId}, new OrderItem[0]).isEmpty());
        }
    }

    @Test
    public void importsLinesAndAssignsScopesOfActiveDocumentsOnly() throws Exception {
        POSCAM poscam = new POSCAM();
        CompoundView view = openPc0001(poscam);
        Block root = view.getRootBlock();
        Object pc0001 = view.getRows(root).get(0);
        // The action imports lines of other POS_MC_MAS documents into the item block, block 0, of
        // the campaign selected in the root.
        PushImportDocumentLineAction importAction = new PushImportDocumentLineAction(view, -1, new Properties(), "POS_MC_MAS", root, view.getBlock(0));
        // Searching the source list for PC0002 finds that one document.
        assertEquals(1, importAction.getSourceLOVBean(pc0001).query(root.getValueContexts(), "PC0002").size());
        // importLines returns null on success: PC0002's lines (key 70102) are copied into PC0001,
        // taking its items from two to three and its traces from two to three.
        assertNull(importAction.importLines(pc0001, new BigDecimal(70102)));
        assertEquals(3, view.getRows(view.getBlock(0)).size());
        assertEquals("VIPDISC", ((PosMcItem) view.getRows(view.getBlock(0)).get(2)).getSubMcId());
        // The imported item takes PC0001's key 70101 as its main record key.
        assertEquals(new BigDecimal(70101), ((PosMcItem) view.getRows(view.getBlock(0)).get(2)).getMainRecKey());
        assertEquals(3, view.getRows(view.getBlock(3)).size());
        // Importing into PC0002, which is posted, gives a message instead of null.
        assertEquals("PC0002 is Posted: it can not be changed", importAction.importLines(view.getRows(root).get(1), new BigDecimal(70101)));

        // The action adds PosMcScope rows whose shopId comes from the POSSHOP list.
        PbAssignAction assignAction = new PbAssignAction(view, -1, new Properties(), PosMcScope.class, new String[]{"shopId"}, LOVBeanMarks.POSSHOP());
        // Assigning every listed shop leaves exactly SH01, SH02 and SH03 under key 70101, with no
        // shop repeated, and no refusals.
        assertTrue(assignAction.assign(pc0001, LOVBeanMarks.POSSHOP().query(root.getValueContexts(), null)).isEmpty());
        List<String> shopIds = new ArrayList<>();
        for (Object scope : view.getRows(view.getBlock(1))) {
            shopIds.add(((PosMcScope) scope).getShopId());
            assertEquals(new BigDecimal(70101), ((PosMcScope) scope).getMasRecKey());
        }
        assertEquals(java.util.Arrays.asList("SH01", "SH02", "SH03"), shopIds);
        assertEquals("PC0002 is Posted: it can not be changed",
                assignAction.assign(view.getRows(root).get(1), LOVBeanMarks.POSSHOP().query(root.getValueContexts(), null)).get(0).getResultDescription());

        // Selects the first trace row, whose source record key is PC0002's 70102.
        view.selectRow(view.getBlock(3), 0);
        ApplicationPool.cleanup();
        // the source document is opened even where the copy's location criteria would not find it
        HandlerViews.execute("UPDATE POS_MC_MAS SET LOC_ID = ? WHERE REC_KEY = ?", "02", 70102);
        // Block 3 is the trace block; the three names are the trace fields holding the source's
        // application code, record key and location.
        new ViewSourceAction(view, 3, 3, "srcAppCode", "srcRecKey", "srcLocId").actionPerformed(null);
        Application source = ApplicationPool.getInstance().getApplications().get(0);
        assertEquals("POSCAM", source.getApplicationHome().getAppCode());
        // The source opens in a new POSCAM instance, not in the one under test.
        assertFalse(source == poscam);
        CompoundView sourceView = (CompoundView) source.getApplicationView();
        List<Object> selected = sourceView.getSelectedRows(sourceView.getRootBlock());
        // The new instance is searched for that one document, and its item tab shows the
        // document's lines.
        assertEquals(1, sourceView.getRows(sourceView.getRootBlock()).size());
        assertEquals(new BigDecimal(70102), ((PosMcMas) selected.get(0)).getRecKey());
        assertEquals(1, sourceView.getRows(sourceView.getBlock(0)).size());
        ApplicationPool.cleanup();
    }
}
