/*
 * Takes the OPTMAS operation maintenance through a full cycle on the optmas database: search, the
 * resource and cost tabs of OP20, new rows with their defaults, validation on store, duplication
 * and removal. Each step depends on the root row selected before it, and the row counts include
 * the rows stored earlier in the same test.
 */
package com.solrolin.app.optmas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.TestDatabase;
import com.bririren.framework.Validation;
import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.Optmas;
import com.bririren.pst.entity.OptmasCost;
import com.bririren.pst.entity.Optresource;

import java.math.BigDecimal;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class OPTMASTest {

    @BeforeClass
    public static void setUpClass() {
        TestDatabase.use("optmas");
    }

    @Test
    public void maintainsOperations() {
        OPTMAS optmas = new OPTMAS();
        CompoundView view = (CompoundView) optmas.getApplicationView();
        Block root = view.getRootBlock();
        view.search();
        List<Object> rows = view.getRows(root);
        assertEquals(2, rows.size());
        assertEquals("OP10", ((Optmas) rows.get(0)).getOptId());

        view.selectRow(root, 1);
        Block resourceBlock = view.getBlock(0);
        Block costBlock = view.getBlock(1);
        assertEquals(Optresource.class, resourceBlock.getTemplateClass());
        assertEquals("R02", ((Optresource) view.getRows(resourceBlock).get(0)).getResourceId());
        assertEquals("C200", ((OptmasCost) view.getRows(costBlock).get(0)).getCostId());

        // A new cost row takes its operation id and organisation from the operation selected in
        // the root block, here OP20.
        OptmasCost cost = (OptmasCost) view.createRow(costBlock);
        assertEquals("OP20", cost.getOptId());
        assertEquals("01", cost.getOrgId());

        Optmas optmas30 = (Optmas) view.createRow(root);
        assertEquals("01", optmas30.getOrgId());
        assertEquals(Character.valueOf('I'), optmas30.getOptType());
        assertEquals(BigDecimal.ONE, optmas30.getStdLbRate());
        assertTrue(optmas30.getCreateDate() != null);
        // storeRow returns the failed validations, empty on success; the new row is refused once
        // with no id and once again with OP10, an id already in use.
        assertEquals(1, view.storeRow(root, optmas30).size());
        optmas30.setOptId("OP10");
        assertEquals(1, view.storeRow(root, optmas30).size());
        optmas30.setOptId("OP30");
        // NONE is not a known cost id, so the store below is refused on costId.
        optmas30.setCostId("NONE");
        List<Validation> refusals = view.storeRow(root, optmas30);
        assertEquals("costId does not exist", refusals.get(0).getResultDescription());
        optmas30.setCostId("C100");
        assertTrue(view.storeRow(root, optmas30).isEmpty());
        // Storing after this change updates the same row, so the search below finds three
        // operations, not four.
        optmas30.setDescription("Welding");
        assertTrue(view.storeRow(root, optmas30).isEmpty());
        view.search();
        assertEquals(3, view.getRows(root).size());
        // The new operation comes last, after OP10 and OP20.
        assertEquals("Welding", ((Optmas) view.getRows(root).get(2)).getDescription());

        view.selectRow(root, 2);
        assertTrue(view.getRows(costBlock).isEmpty());
        // OP30 starts with no cost rows; the new cost and resource rows take OP30 from the
        // selected operation, so only their own ids are set.
        OptmasCost cost30 = (OptmasCost) view.createRow(costBlock);
        cost30.setCostId("C100");
        assertTrue(view.storeRow(costBlock, cost30).isEmpty());
        Optresource resource30 = (Optresource) view.createRow(resourceBlock);
        resource30.setResourceId("R02");
        assertTrue(view.storeRow(resourceBlock, resource30).isEmpty());
        // The duplicate is not stored; it has no operation id and a negative record key, unlike
        // the stored rows.
        Optmas copy = (Optmas) view.duplicateRow(root, optmas30);
        assertNull(copy.getOptId());
        assertTrue(copy.getRecKey().signum() < 0);
        assertTrue(view.removeRow(root, optmas30));
        // its resource and cost rows go with it; those of the other operations stay
        assertTrue(LocalPersistence.getResultList(Optresource.class, "SELECT * FROM OPTRESOURCE WHERE OPT_ID = ?", "OP30").isEmpty());
        assertTrue(LocalPersistence.getResultList(OptmasCost.class, "SELECT * FROM OPTMAS_COST WHERE OPT_ID = ?", "OP30").isEmpty());
        view.search();
        assertEquals(2, view.getRows(root).size());
        // Row 1 is OP20 again, and its single cost row is still there after OP30 was removed.
        view.selectRow(root, 1);
        assertEquals(1, view.getRows(costBlock).size());
        assertEquals(0, optmas.close(0));
    }
}
