/*
 * Tests three WOCHGN handlers against the test database wochgn, which setUpClass selects once
 * before any test runs. Two tests wire a Block into a master view of the shared HOME and check
 * what the handlers write into a row: the deliver-to fields filled from a supplier id, and the
 * defaults of a new operation row. The other test queries comment rows through a buffering thread
 * by parent key and checks the ordering.
 */
package com.solrolin.app.wochgn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririren.beans.DocComment;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.HandlerViews;
import com.bririren.framework.HandlerViews.TableRowsDBT;
import com.bririren.framework.OrderItem;
import com.bririren.framework.TestDatabase;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.pst.entity.Wochgopt;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.beanutils.LazyDynaBean;
import org.junit.BeforeClass;
import org.junit.Test;

public class WochgnHandlersTest {

    /**
     * Shared by the supplier and operation tests, both as the home of the master view and as the
     * source of the defaults applier's ApplicationHomeVariable.
     */
    private static final ApplicationHome HOME = HandlerViews.home("WOCHGN");

    @BeforeClass
    public static void setUpClass() {
        TestDatabase.use("wochgn");
    }

    @Test
    public void supplierFillsTheDeliverToFields() {
        // a work order change header with some of the deliver-to fields
        LazyDynaBean header = new LazyDynaBean();
        // Each field is set to null so that the bean already has the property before the automator
        // runs.
        for (String field : new String[]{"suppName", "daddrName", "daddress1"}) {
            header.set(field, null);
        }
        Block headerBlock = new Block(LazyDynaBean.class, TableRowsDBT.class);
        headerBlock.addAutomator(new CustomizeSuppIdAutomator());
        CompoundView view = HandlerViews.masterView(HOME, null, headerBlock);
        header.set("suppId", "SUP01");
        // The test expects the automator to copy supplier SUP01's name into both suppName and
        // daddrName and its address into daddress1.
        view.automate(headerBlock, header, "suppId");
        assertEquals("Card Printing Co.", header.get("suppName"));
        assertEquals("Card Printing Co.", header.get("daddrName"));
        assertEquals("8 Harbour Road", header.get("daddress1"));
        // An id with no supplier row is expected to leave the earlier values untouched.
        header.set("suppId", "NONE");
        view.automate(headerBlock, header, "suppId");
        assertEquals("Card Printing Co.", header.get("suppName"));
        // A null id is expected to clear suppName but keep the address line as it was.
        header.set("suppId", null);
        view.automate(headerBlock, header, "suppId");
        assertNull(header.get("suppName"));
        assertEquals("8 Harbour Road", header.get("daddress1"));
    }

    @Test
    public void commentsOfTheParentKey() {
        DatabaseBufferingThread dbt = DatabaseBufferingThread.create(new Block(DocComment.class, DocCommentDBT.class));
        CriteriaItem recKey = new CriteriaItem("recKey", BigDecimal.class);
        recKey.setKeyWord("=");
        recKey.setValue(new BigDecimal(11070));
        List<Object> comments = dbt.query(null, new CriteriaItem[]{recKey}, new OrderItem[0]);
        // The two rows of key 11070 are "Rush order" and "Second shift", and with no order item
        // "Rush order" comes first.
        assertEquals(2, comments.size());
        assertEquals("Rush order", ((DocComment) comments.get(0)).getRemark());
        // Ordering by remark with false puts "Second shift" ahead of "Rush order", so false gives
        // descending order.
        assertEquals("Second shift", ((DocComment) dbt.query(null, new CriteriaItem[]{recKey}, new OrderItem[]{new OrderItem("remark", false)}).get(0)).getRemark());
        // With no criteria at all the test expects no rows rather than every comment.
        assertTrue(dbt.query(null, new CriteriaItem[0], new OrderItem[0]).isEmpty());
    }

    @Test
    public void newOperationsGetDefaultsAndTheSettingsUnit() throws Exception {
        Block optBlock = new Block(Wochgopt.class, TableRowsDBT.class);
        optBlock.setDefaultsApplier(new WochgoptDefaultsApplier(new ApplicationHomeVariable(HOME)));
        CompoundView view = HandlerViews.masterView(HOME, null, optBlock);
        Wochgopt opt = (Wochgopt) view.createRow(optBlock);
        assertEquals(Character.valueOf('I'), opt.getOptType());
        assertEquals(BigDecimal.ZERO, opt.getCompQty());
        assertEquals(BigDecimal.ONE, opt.getConvertRate());
        assertEquals("TWD", opt.getCurrId());
        assertEquals(Character.valueOf('S'), opt.getOptUom());
        // The new setting (app WON, OPTUOM H) is expected to apply to the very next row of the
        // same view, so the applier must read it when each row is created.
        HandlerViews.execute("INSERT INTO EP_APP_SETTING (APP_CODE, SETTING_ID, SET_STRING) VALUES ('WON', 'OPTUOM', 'H')");
        assertEquals(Character.valueOf('H'), ((Wochgopt) view.createRow(optBlock)).getOptUom());
    }
}
