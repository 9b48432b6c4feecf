/*
 * Tests the customer-master handlers (defaults appliers, duplicate resetters, the id validator,
 * the automators, the security control and three actions) by wiring them onto blocks in view().
 * setUpClass selects the "customer" data and inserts four CUSTOMER settings that the defaults
 * applier reads. Every test builds and searches its own view. Rows stored or updated by one test,
 * such as C009 or the changes to C001, remain in the shared data.
 */
package com.solrolin.app.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.HandlerViews;
import com.bririren.framework.HandlerViews.TableRowsDBT;
import com.bririren.framework.Importer;
import com.bririren.framework.TestDatabase;
import com.bririren.framework.Validation;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.Customer;
import com.bririren.pst.entity.CustomerAddr;
import com.bririren.pst.entity.CustomerContact;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbfrw.DialogAnswerer;
import com.solrolin.epbtls.framework.Dialogs;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Arrays;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

public class CustomerHandlersTest {

    /**
     * One home serves every block, handler and action, so all of them read the CUSTOMER settings.
     */
    private static final ApplicationHome HOME = HandlerViews.home("CUSTOMER");
    /**
     * Boxed Characters keep the comparisons with Character getters on assertEquals(Object,
     * Object).
     */
    private static final Character N = 'N';
    private static final Character Y = 'Y';

    @BeforeClass
    public static void setUpClass() throws Exception {
        TestDatabase.use("customer");
        // The first test checks that the tax flag and term come from these settings, while the
        // report type stays null.
        String[][] settings = {{"DEFTAXFLG", "Y"}, {"DEFTERMID", "C60"}, {"DEFRPTTYPE", "X"}, {"DEFCONTGENINV", "Y"}};
        for (String[] setting : settings) {
            // Each setting id and value is bound as a parameter of the insert.
            HandlerViews.execute("INSERT INTO EP_APP_SETTING (APP_CODE, SETTING_ID, SET_STRING) VALUES ('CUSTOMER', ?, ?)", setting[0], setting[1]);
        }
    }

    /**
     * A customer master as its application would build it, with address and contact tabs.
     */
    private static CompoundView view() {
        // One generator is shared by the defaults applier and the custId automator, so new rows
        // and automated rows get ids the same way.
        CustIdGenerator generator = new CustIdGenerator(HOME);
        ApplicationHomeVariable homeVariable = new ApplicationHomeVariable(HOME);
        Block block = new Block(Customer.class, TableRowsDBT.class);
        block.setDefaultsApplier(new CustomerDefaultsApplier(homeVariable, true, generator));
        block.setDuplicateResetter(new CustomerDuplicateResetter());
        block.addValidator(new CustIdValidator());
        block.addAutomator(new CustomizeCustIdAutomator(true, generator));
        block.addAutomator(new CustomizeHaveTransactionsAutomator("custId"));
        block.addAutomator(new CustomizeCustomercatIdAutomator());
        block.addAutomator(new CustomizeBankIdAutomator());
        block.addAutomator(new CustomizeSubBankIdAutomator());
        Block addrBlock = new Block(CustomerAddr.class, TableRowsDBT.class);
        addrBlock.setDefaultsApplier(new CustomerAddrDefaultsApplier(homeVariable));
        addrBlock.setDuplicateResetter(new CustomerDuplicateResetter());
        Block contactBlock = new Block(CustomerContact.class, TableRowsDBT.class);
        contactBlock.setDefaultsApplier(new CustomerContactDefaultsApplier(homeVariable));
        // The order of these calls fixes the sub-block indexes: addresses are block 0 and contacts
        // block 1.
        block.addSubBlock(addrBlock);
        block.addSubBlock(contactBlock);
        // Searching at once loads the customers, so tests can select row 0 (C001) and row 1
        // (C002).
        CompoundView view = HandlerViews.masterView(HOME, new CustomerSecurityControl(), block);
        view.search();
        return view;
    }

    @Test
    public void newRowsGetDefaultsAndNewIdsUnlessImported() throws Exception {
        CompoundView view = view();
        Block root = view.getRootBlock();
        Customer customer = (Customer) view.createRow(root);
        assertEquals("01", customer.getOrgId());
        assertEquals("TWD", customer.getCurrId());
        assertTrue(customer.getCustId().matches("_TP\\d+"));
        // The two-millisecond pause separates the two creations in time; the next assert requires
        // their ids to differ.
        Thread.sleep(2);
        assertFalse(customer.getCustId().equals(((Customer) view.createRow(root)).getCustId()));
        assertEquals(Y, customer.getTaxFlg());
        assertEquals("C60", customer.getTermId());
        assertNull(customer.getRptType());
        assertEquals(N, customer.getHaveTransactions());
        // compareTo ignores BigDecimal scale, so 100 and 100.00 count as equal, which equals would
        // not allow.
        assertEquals(0, new BigDecimal(100).compareTo(customer.getDefDiscNum()));
        Customer imported = new Customer();
        List<ValueContext> importing = new java.util.ArrayList<>(Arrays.asList(view.getValueContexts(root)));
        // Adding an importer context to the view's own contexts makes applyDefaults treat the row
        // as imported, and then it gives no customer id.
        importing.add(HandlerViews.context(Importer.CONTEXT_NAME_IMPORTER, "loadFromSystemClipboard", 1));
        root.getDefaultsApplier().applyDefaults(imported, importing.toArray(new ValueContext[0]));
        assertNull(imported.getCustId());

        // With C001 selected, new address and contact rows take its customer id and org, and each
        // gets its own generated key.
        view.selectRow(root, 0);
        CustomerAddr addr = (CustomerAddr) view.createRow(view.getBlock(0));
        assertEquals("C001", addr.getCustId());
        assertEquals("01", addr.getOrgId());
        assertEquals(Character.valueOf('A'), addr.getStatusFlg());
        assertNotNull(addr.getAddrKey());
        CustomerContact contact = (CustomerContact) view.createRow(view.getBlock(1));
        assertEquals("C001", contact.getCustId());
        assertNotNull(contact.getContactKey());
    }

    @Test
    public void custIdOfASupplierOrAccountIsRefused() {
        CompoundView view = view();
        Block root = view.getRootBlock();
        Customer customer = (Customer) view.createRow(root);
        customer.setCustId("SUP01");
        // A customer id already used as a supplier id is refused at level 2; an id that is a
        // general ledger account is refused as well, and only C009 is stored.
        List<Validation> refusals = view.storeRow(root, customer);
        assertEquals(2, refusals.get(0).getResultLevel());
        assertEquals("The customer ID is already a supplier ID", refusals.get(0).getResultDescription());
        customer.setCustId("1100");
        assertEquals("The customer ID is already a general ledger account ID", view.storeRow(root, customer).get(0).getResultDescription());
        customer.setCustId("C009");
        assertTrue(view.storeRow(root, customer).isEmpty());
    }

    @Test
    public void automatorsFillFromTheMasterTables() {
        CompoundView view = view();
        Block root = view.getRootBlock();
        Customer customer = new Customer();
        customer.setOrgId("01");
        // A row with only its org set gets a generated _TP id and no transactions when automated
        // on custId.
        view.automate(root, customer, "custId");
        assertTrue(customer.getCustId().startsWith("_TP"));
        assertEquals(N, customer.getHaveTransactions());
        customer.setCustomercatId("WHS");
        view.automate(root, customer, "customercatId");
        assertEquals(Y, customer.getDefPb());
        customer.setCustId("C002");
        // An existing id is kept, and C002 is reported as having transactions.
        view.automate(root, customer, "custId");
        assertEquals("C002", customer.getCustId());
        assertEquals(Y, customer.getHaveTransactions());
        // the customer's own N, then the category's Y
        customer.setCustomercatId("WHS");
        view.automate(root, customer, "customercatId");
        assertEquals(Y, customer.getDefPb());
        customer.setBankId("B01");
        view.automate(root, customer, "bankId");
        assertEquals("First Commercial Bank", customer.getBankName());
        customer.setSubBankId("S01");
        view.automate(root, customer, "subBankId");
        assertEquals("Main Street Branch", customer.getSubBankName());
    }

    @Test
    public void copiesAreResetAndRulesGuardTermsAndRemoval() throws Exception {
        CompoundView view = view();
        Block root = view.getRootBlock();
        // Row 1 of the search is C002.
        Customer c002 = (Customer) view.getRows(root).get(1);
        // A duplicate loses its id, gets a negative rec key, and has no transactions, but keeps
        // descriptive fields such as the name.
        Customer copy = (Customer) view.duplicateRow(root, c002);
        assertNull(copy.getCustId());
        assertTrue(copy.getRecKey().signum() < 0);
        assertEquals(N, copy.getHaveTransactions());
        assertEquals("Lee Wholesale", copy.getName());
        view.selectRow(root, 0);
        CustomerAddr addr = new CustomerAddr();
        addr.setAddrId("HQ");
        addr.setName("Head office");
        addr.setAddrKey(BigInteger.ONE);
        addr.setStatusFlg('I');
        // The address copy loses its id, name and key, and its status goes back to A.
        CustomerAddr addrCopy = (CustomerAddr) view.duplicateRow(view.getBlock(0), addr);
        assertNull(addrCopy.getAddrId());
        assertNull(addrCopy.getName());
        assertNull(addrCopy.getAddrKey());
        assertEquals(Character.valueOf('A'), addrCopy.getStatusFlg());

        // removeRow returns false for C002.
        assertFalse(view.removeRow(root, c002));
        assertTrue(view.isFieldEditable(root, c002, "termId"));
        // The TERMS setting locks termId on stored C002 but not on the unsaved copy; finally
        // deletes it so other views see termId editable again.
        HandlerViews.execute("INSERT INTO EP_APP_SETTING (APP_CODE, SETTING_ID, SET_STRING) VALUES ('CUSTOMER', 'TERMS', 'Y')");
        try {
            assertFalse(view.isFieldEditable(root, c002, "termId"));
            assertTrue(view.isFieldEditable(root, copy, "termId"));
        } finally {
            HandlerViews.execute("DELETE FROM EP_APP_SETTING WHERE APP_CODE = 'CUSTOMER' AND SETTING_ID = 'TERMS'");
        }
    }

    @Test
    public void actionsUpdateThroughTheServerAndOpenAgeing() throws Exception {
        CompoundView view = view();
        Block root = view.getRootBlock();
        CustomerUpdateTermIdAction termAction = new CustomerUpdateTermIdAction(view, root, HOME);
        GoToArageAction arageAction = new GoToArageAction(view, root);
        view.selectRow(root, 0);
        // The answerer replies YES to every dialog and records its message; closing it ends the
        // answering.
        try (DialogAnswerer answerer = new DialogAnswerer(JOptionPane.YES_OPTION, null)) {
            new CustomerUpdateEmpAction(view, root, HOME).actionPerformed(null);
            assertEquals(Arrays.asList("Give every customer the employee in charge of it today?", "Done"), answerer.messages);
        }
        // The customer is read back from the database, so the employee change must have been
        // stored.
        assertEquals("E02", customer("C001").getEmpId());

        // The term list opens filtered on C001's current term C30; the callback clears the filter,
        // reruns it, selects C60 and presses the default button.
        try (DialogAnswerer answerer = new DialogAnswerer(JOptionPane.OK_OPTION, dialog -> {
            JTextField filter = (JTextField) Dialogs.find(dialog, "lovFilter");
            assertEquals("C30", filter.getText());
            filter.setText("");
            filter.postActionEvent();
            JTable terms = (JTable) Dialogs.find(dialog, "lovTable");
            for (int i = 0; i < terms.getRowCount(); i++) {
                if ("C60".equals(terms.getValueAt(i, 0))) {
                    terms.setRowSelectionInterval(i, i);
                }
            }
            dialog.getRootPane().getDefaultButton().doClick();
        })) {
            termAction.actionPerformed(null);
            assertEquals(Arrays.asList("Done"), answerer.messages);
        }
        // The shown row already carries the new term and update user, and the database agrees.
        Customer shown = (Customer) view.getRows(root).get(0);
        assertEquals("C60", shown.getTermId());
        assertEquals("ADMIN", shown.getLastupdateUserId());
        assertEquals("C60", customer("C001").getTermId());

        try (DialogAnswerer answerer = new DialogAnswerer(JOptionPane.OK_OPTION, null)) {
            arageAction.actionPerformed(null);
            assertEquals(Arrays.asList("Application ARAGEENQ is not in this program"), answerer.messages);
        }
    }

    /**
     * Reads the customer afresh from the database and takes the first match.
     */
    private static Customer customer(String custId) {
        return (Customer) LocalPersistence.getResultList(Customer.class, "SELECT * FROM CUSTOMER WHERE CUST_ID = ?", custId).get(0);
    }
}
