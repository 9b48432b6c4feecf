/*
 * Tests the CARDEXT card-extension enquiry against the "cardext" data set, which is selected once
 * for the whole class. The first test searches the master documents, selects one to load its line
 * and trace blocks, and fills a new line through the vipId automator. It then stores new documents
 * and checks their numbering and their create and update stamps. The second test covers the same
 * automator on its own, with the line validators. The third test writes settings and access rows
 * with plain SQL and does not remove them, then checks the criteria these preload and the rows a
 * clerk may query.
 */
package com.solrolin.app.cardext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririren.beans.EpDoctrace;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.EnquiryViewBuilder;
import com.bririren.framework.OrderItem;
import com.bririren.framework.TestDatabase;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.Cardactline;
import com.bririren.pst.entity.Cardactmas;
import com.solrolin.app.user.SwingDriver;
import com.solrolin.epbtls.framework.Dialogs;
import com.solrolin.epbtls.framework.DocumentStandardFunctionPanel;

import java.math.BigDecimal;
import java.sql.Statement;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

public class CARDEXTTest {

    @BeforeClass
    public static void setUpClass() {
        // Called once before any test, so every test reads and writes the same cardext data.
        TestDatabase.use("cardext");
    }

    /**
     * Runs one raw SQL statement on the shared connection; try-with-resources closes only the
     * Statement and leaves the shared connection open for the framework.
     */
    private static void execute(String sql) throws Exception {
        try (Statement statement = LocalPersistence.getSharedConnection().createStatement()) {
            statement.execute(sql);
        }
    }

    @Test
    public void showsDocumentsLinesTraceAndFillsVipFields() throws Exception {
        // Building CARDEXT builds its view, and search() loads the master rows under the view's
        // default criteria.
        CARDEXT cardext = new CARDEXT();
        CompoundView view = (CompoundView) cardext.getApplicationView();
        Block master = view.getRootBlock();
        view.search();
        // org 01, app code CARDEXTN, location 01, dated up to today
        List<Object> documents = view.getRows(master);
        assertEquals(1, documents.size());
        assertEquals("CE0001", ((Cardactmas) documents.get(0)).getDocId());

        // Selecting master row 0 loads its sub-blocks; index 0 holds Cardactline rows and index 1
        // holds EpDoctrace rows, as the casts below show.
        view.selectRow(master, 0);
        Block lineBlock = view.getBlock(0);
        Block traceBlock = view.getBlock(1);
        assertEquals(2, view.getRows(lineBlock).size());
        assertEquals("V001", ((Cardactline) view.getRows(lineBlock).get(0)).getVipId());
        assertEquals(Character.valueOf('R'), ((EpDoctrace) view.getRows(traceBlock).get(1)).getActionType());

        // The new line is tied to master rec key 9030 by hand, and automating on vipId copies
        // name, class, second phone, gender and expiry from card V002.
        Cardactline line = (Cardactline) view.createRow(lineBlock);
        line.setMasRecKey(new BigDecimal(9030));
        line.setVipId("V002");
        view.automate(lineBlock, line, "vipId");
        assertEquals("Bob Lee", line.getName());
        assertEquals("SILVER", line.getClassId());
        assertEquals("23456789", line.getVipPhone2());
        assertEquals(Character.valueOf('M'), line.getGender());
        assertEquals(java.sql.Date.valueOf("2025-05-31"), line.getExpireDate());
        // storeRow returns the validation refusals, so an empty list means the row was written.
        assertTrue(view.storeRow(lineBlock, line).isEmpty());
        // Reselecting the master reads the lines again from the database, so the count rising from
        // 2 to 3 proves the store.
        view.selectRow(master, 0);
        assertEquals(3, view.getRows(lineBlock).size());

        // newDocument gives a master row with its defaults; a doc id typed before storing is kept
        // unchanged.
        Cardactmas document = (Cardactmas) new DocumentStandardFunctionPanel(view).newDocument();
        document.setDocId("CE0003");
        assertTrue(view.storeRow(master, document).isEmpty());
        assertEquals("CE0003", document.getDocId());
        // a new document left without a number gets its key, and the create and update stamps
        Cardactmas numbered = (Cardactmas) new DocumentStandardFunctionPanel(view).newDocument();
        numbered.setClassId("GOLD");
        assertTrue(view.storeRow(master, numbered).isEmpty());
        // the stored row shows its date as a loaded row does
        JTable table = (JTable) Dialogs.find(view, "Cardactmas");
        // The pattern requires the cell text to start with yyyy-mm-dd followed by a space, the
        // form a date with time takes.
        assertTrue(table.getValueAt(table.getSelectedRow(), table.getColumnModel().getColumnIndex("docDate")).toString().matches("\\d{4}-\\d\\d-\\d\\d .*"));
        // Read back by rec key so the stamps written by the store are checked, not the in-memory
        // object; a rec key of 123 would give doc id "123".
        Cardactmas stored = (Cardactmas) LocalPersistence.getResultList(Cardactmas.class, "SELECT * FROM CARDACTMAS WHERE REC_KEY = ?", numbered.getRecKey()).get(0);
        assertEquals(stored.getRecKey().toPlainString(), stored.getDocId());
        assertEquals("ADMIN", stored.getCreateUserId());
        // The create date must lie within the last 60 seconds.
        assertTrue(System.currentTimeMillis() - stored.getCreateDate().getTime() < 60000);
        // Clearing both update stamps before storing again shows that the store fills them in
        // itself.
        stored.setLastupdateUserId(null);
        stored.setLastupdate(null);
        assertTrue(view.storeRow(master, stored).isEmpty());
        stored = (Cardactmas) LocalPersistence.getResultList(Cardactmas.class, "SELECT * FROM CARDACTMAS WHERE REC_KEY = ?", numbered.getRecKey()).get(0);
        assertEquals("ADMIN", stored.getLastupdateUserId());
        assertTrue(stored.getLastupdate() != null);
        view.search();
        // CE0001, CE0003 and the numbered document now match the search.
        assertEquals(3, view.getRows(master).size());
        // Edit and OK in the row form keep the create stamp with its time (the numbered document sorts first)
        view.selectRow(master, 0);
        // The timer answers each dialog that appears by clicking its OK button; it must start
        // before Edit is clicked, because the edit form blocks that click until closed, and it is
        // stopped afterwards so later dialogs are left alone.
        Timer timer = SwingDriver.answerDialogs(dialog -> SwingDriver.find(dialog, JButton.class).stream()
                .filter(button -> "OK".equals(button.getText())).findFirst().get().doClick());
        ((JButton) Dialogs.find(view, "document.Edit")).doClick();
        timer.stop();
        // Compares with the create date read before the edit, so the OK in the form must not have
        // rewritten it.
        assertEquals(stored.getCreateDate(), ((Cardactmas) LocalPersistence.getResultList(Cardactmas.class, "SELECT * FROM CARDACTMAS WHERE REC_KEY = ?", numbered.getRecKey()).get(0)).getCreateDate());
        assertEquals(0, cardext.close(0));
    }

    @Test
    public void vipIdAutomatorAndLineValidators() throws Exception {
        CARDEXT cardext = new CARDEXT();
        CompoundView view = (CompoundView) cardext.getApplicationView();
        Block lineBlock = view.getBlock(0);
        Cardactline line = new Cardactline();
        line.setVipId("V001");
        view.automate(lineBlock, line, "vipId");
        // Card V001 gives gender F and no second phone.
        assertEquals(Character.valueOf('F'), line.getGender());
        assertNull(line.getVipPhone2());

        // an empty id leaves the fields; an unknown one clears them
        line.setVipId("");
        view.automate(lineBlock, line, "vipId");
        // The name is still the one V001 filled in above.
        assertEquals("Alice Chan", line.getName());
        line.setVipId("V999");
        view.automate(lineBlock, line, "vipId");
        assertEquals("", line.getName());
        assertEquals("", line.getClassId());
        // An unknown card clears the text fields to empty strings but the date and gender fields
        // to null.
        assertNull(line.getValidDate());
        assertNull(line.getGender());

        // no class and no dates are refused, and so is an unknown card
        assertEquals("classId must not be empty", view.validateRow(lineBlock, line).get(0).getResultDescription());
        line.setClassId("GOLD");
        line.setValidDate(java.sql.Date.valueOf("2025-01-01"));
        line.setExpireDate(java.sql.Date.valueOf("2026-01-01"));
        // With class and both dates filled, the unknown card V999 becomes the first refusal.
        assertEquals("vipId does not exist", view.validateRow(lineBlock, line).get(0).getResultDescription());
        assertEquals(0, cardext.close(0));
    }

    @Test
    public void settingsAndAccessControlLimitTheDocuments() throws Exception {
        // Both settings are written before CARDEXT is constructed; the criteria read below come
        // from that construction.
        execute("UPDATE EP_APP_SETTING SET SET_STRING = 'C' WHERE APP_CODE = 'CARDEXTN' AND SETTING_ID = 'DEFDATE'");
        execute("UPDATE EP_APP_SETTING SET SET_STRING = 'Y' WHERE APP_CODE = 'CARDEXTN' AND SETTING_ID = 'USERCONT'");
        CARDEXT cardext = new CARDEXT();
        Map<String, CriteriaItem> preloaded = new HashMap<>();
        // The criteria are keyed by field name, so a later item with the same field would replace
        // an earlier one.
        for (CriteriaItem criteriaItem : EnquiryViewBuilder.getCurrentCriteriaItems(cardext.getApplicationView())) {
            preloaded.put(criteriaItem.getFieldName(), criteriaItem);
        }
        // With USERCONT set to Y the userId criterion holds the current user; DEFDATE C makes
        // docDate a BETWEEN with two bounds, and trim allows for padding around the keyword.
        assertEquals("ADMIN", preloaded.get("userId").getValue());
        assertEquals("BETWEEN", preloaded.get("docDate").getKeyWord().trim());
        assertEquals(2, preloaded.get("docDate").getValuesCopy().length);

        // a clerk who is no administrator sees the documents of the locations assigned to him
        execute("INSERT INTO EP_SYS_SETTING (SETTING_ID, SET_STRING) VALUES ('DOCLOCCONT', 'Y')");
        // The clerk is assigned location 02 only.
        execute("INSERT INTO EP_USER_LOC (REC_KEY, USER_ID, LOC_ID) VALUES (1, 'CLERK', '02')");
        Block master = ((CompoundView) cardext.getApplicationView()).getRootBlock();
        // The query runs under a home for user CLERK instead of the view's own contexts, with no
        // criteria and no ordering, so only the access rules limit the rows.
        ValueContext[] clerk = {new ApplicationHome("CARDEXT", "eng", "01", "01", "CLERK")};
        List<Object> rows = DatabaseBufferingThread.create(master).query(clerk, new CriteriaItem[0], new OrderItem[0]);
        assertEquals(1, rows.size());
        assertEquals("CE0002", ((Cardactmas) rows.get(0)).getDocId());
        // and, when he sees only his own CARDEXTN documents, none of these
        execute("INSERT INTO EP_USER_CONT (REC_KEY, USER_ID, CONT_TYPE, CONT_ID) VALUES (1, 'CLERK', 'OWNDOC', 'CARDEXTN')");
        // A fresh buffering thread runs the same query again after the OWNDOC row is added.
        assertTrue(DatabaseBufferingThread.create(master).query(clerk, new CriteriaItem[0], new OrderItem[0]).isEmpty());
        assertEquals(0, cardext.close(0));
    }
}
