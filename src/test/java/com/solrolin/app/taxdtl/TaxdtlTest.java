/*
 * Each export test selects a rec key range of TAXDTL rows, loads it through TaxdtlDBT in an
 * enquiry view, runs one of three export actions into a fresh folder, and checks the file names
 * and XML values. Class setup fills the "taxdtl" database with source documents and TAXDTL rows
 * grouped by hundreds: 101–106, 201–202, 301–305, 401–402 and 501–503, with 105 also reused alone.
 * Each group is read by the test that names it. The static folder and MESSAGES are shared with the
 * timer: export sets the folder and clears MESSAGES before each run, so a test sees only the
 * messages of its latest export.
 */
package com.solrolin.app.taxdtl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Enquiry;
import com.bririren.framework.EnquiryViewBuilder;
import com.bririren.framework.ReadBlockDataAction;
import com.bririren.framework.TestDatabase;
import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.Taxdtl;
import com.solrolin.epblovext.ui.GeneralLovButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.jdesktop.swingx.JXDatePicker;
import org.w3c.dom.Document;

/**
 * The three e-invoice exports, run on TAXDTL rows loaded by an enquiry view, and the edit view of a
 * tax detail line. A timer answers the folder chooser and records and closes the messages.
 */
public class TaxdtlTest {

    /**
     * As a class rule, the folders it creates last for the whole class and are deleted after it.
     */
    @ClassRule
    public static final TemporaryFolder TEMP = new TemporaryFolder();
    /**
     * Entries take the form "dialog title: message", as added by the timer.
     */
    private static final List<String> MESSAGES = new ArrayList<>();
    /**
     * The folder that the timer puts into any file chooser; export replaces it before each run.
     */
    private static File folder;
    /**
     * Started once in class setup and stopped in class teardown.
     */
    private static Timer answerer;

    @BeforeClass
    public static void setUpClass() throws Exception {
        // Switches to the "taxdtl" test database before the inserts below.
        TestDatabase.use("taxdtl");
        // Column prefix shared by the TAXDTL rows; each group of rows is appended as a VALUES
        // list.
        String taxdtl = "INSERT INTO TAXDTL (REC_KEY, ORG_ID, LOC_ID, SRC_CODE, SRC_DOC_ID, SRC_REC_KEY, TAX_INV_NO, TAX_ID, TAX_SIGN,"
                + " TAX_REF, CANCEL_FLG, MIX_FLG, RETURN_ID, REF_DATE) VALUES ";
        // Column prefix for INVLINE; the three line totals per row carry net, tax and gross
        // amounts in both document and home currency.
        String invline = "INSERT INTO INVLINE (REC_KEY, MAS_REC_KEY, LINE_NO, STK_ID, NAME, UOM_ID, TAX_ID, STK_QTY, NET_PRICE, LINE_TOTAL,"
                + " LINE_TOTAL_AFTDISC, LINE_TOTAL_NET, LINE_TAX, LINE_TOTAL_WITH_TAX, HOME_LINE_TOTAL_NET, HOME_LINE_TAX, HOME_LINE_TOTAL_WITH_TAX) VALUES ";
        // The inserts go through the shared connection, the one LocalPersistence hands out to the
        // code under test.
        try (Statement statement = LocalPersistence.getSharedConnection().createStatement()) {
            // Statements run in list order. Invoice 7101 and its line are inserted after the
            // TAXDTL row 503 that names them, and the final update links row 305 to invoice 7072,
            // whose create time gives row 305's cancel date. Row 501 names invoice 7999, which has
            // no INVMAS row.
            for (String sql : new String[]{
                "INSERT INTO EP_TAX (REC_KEY, ORG_ID, TAX_ID, TAX_TYPE, TAX_INDEX, NAME, TAX_CAT, CUSTOM_FLG) VALUES"
                    + " (7061, '01', 'TX', 'O', '35', 'Voucher', 'X', 'N'), (7062, '01', 'TC', 'O', '35', 'Export', '2', 'Y')",
                "INSERT INTO POS_SHOP_MAS (REC_KEY, SHOP_ID, LOC_ID, SHOP_NAME_LANG, TAX_REG_NO, ADDRESS1) VALUES (7001, 'S01', '01', 'Shop One', '87654321', '2 Shop St')",
                "INSERT INTO POS_PAY_METHOD (REC_KEY, PM_ID, ORG_ID, STATUS_FLG, REF_TYPE) VALUES (7002, 'CARD', '01', 'A', 'C')",
                "INSERT INTO POSMAS (REC_KEY, DOC_ID, DOC_DATE, CREATE_DATE, SHOP_ID, TAX_INV_NO, TAX_ID, TAX_RATE, QR_RANDOM, PRINTMARK_FLG)"
                    + " VALUES (7011, 'P001', DATE '2024-03-01', TIMESTAMP '2024-03-01 10:11:12', 'S01', 'AA00000001', 'T5', 5, '1234', 'Y')",
                "INSERT INTO POSLINE (REC_KEY, MAS_REC_KEY, DOC_ID, LINE_NO, STK_ID, NAME, UOM_ID, TAX_ID, STK_QTY, NET_PRICE, LINE_TOTAL_NET,"
                    + " LINE_TAX, LINE_TOTAL_AFTDISC) VALUES (7012, 7011, 'P001', 1, 'PEN', 'Pen', 'PCS', 'T5', 2, 52.5, 100, 5, 105)",
                "INSERT INTO POSPAY (REC_KEY, DOC_ID, LINE_NO, ORG_ID, PM_ID, PAY_REF) VALUES (7013, 'P001', 1, '01', 'CARD', '4111222233334444')",
                "INSERT INTO INVMAS (REC_KEY, DOC_DATE, CREATE_DATE, TAX_INV_NO, ADDR_NAME, CUST_REF, TAX_ID, TAX_RATE, CURR_ID, CURR_RATE, EINV_CODE3) VALUES"
                    + " (7021, DATE '2024-03-02', TIMESTAMP '2024-03-02 09:00:00', 'AA00000002', 'Buyer Co', 'PO-9', 'T5', 5, 'TWD', 1, NULL),"
                    + " (7031, DATE '2024-03-03', TIMESTAMP '2024-03-03 15:30:00', 'AA00000003', NULL, NULL, 'T5', 5, 'TWD', 1, NULL),"
                    + " (7051, DATE '2024-03-04', TIMESTAMP '2024-03-04 08:00:00', 'AA00000005', 'Overseas', NULL, 'T5', 5, 'USD', 30, '8585'),"
                    + " (7071, DATE '2024-04-01', TIMESTAMP '2024-04-01 10:00:00', 'AA00000007', NULL, NULL, 'T5', 5, 'TWD', 1, NULL),"
                    + " (7072, DATE '2024-04-05', TIMESTAMP '2024-04-05 16:45:00', NULL, NULL, NULL, 'T5', 5, 'TWD', 1, NULL)",
                invline + "(7022, 7021, 1, 'PEN', 'Pen', 'PCS', 'T5', 2, 100, 210, 210, 200, 10, 210, 200, 10, 210),"
                    + " (7023, 7021, 2, 'BOOK', 'Book', 'PCS', 'T0', 1, 50, 50, 50, 50, 0, 50, 50, 0, 50),"
                    + " (7024, 7021, 3, 'MILK', 'Milk', 'PCS', 'TE', 1, 30, 30, 30, 30, 0, 30, 30, 0, 30),"
                    + " (7052, 7051, 1, 'PEN', 'Pen', 'PCS', 'T5', 1, 10, 10.5, 10.5, 10, 0.5, 10.5, 300, 15, 315),"
                    + " (7053, 7051, 2, 'GIFT', 'Gift card', 'PCS', 'TX', 1, 4, 4, 4, 4, 0, 4, 120, 0, 120)",
                "INSERT INTO INVTAX (REC_KEY, MAS_REC_KEY, ACC_NAME, QR_RANDOM) VALUES (7025, 7021, 'Buyer Co Ltd', '5678')",
                "INSERT INTO CRNMAS (REC_KEY, DOC_ID, DOC_DATE, CREATE_DATE, TAX_ID, CURR_ID, CURR_RATE)"
                    + " VALUES (7041, 'CRN001', DATE '2024-03-10', TIMESTAMP '2024-03-10 11:00:00', 'R5', 'TWD', 1),"
                    + " (7043, 'CRN002', DATE '2024-03-11', TIMESTAMP '2024-03-11 11:00:00', 'R5', 'TWD', 1)",
                "INSERT INTO CRNLINE (REC_KEY, MAS_REC_KEY, LINE_NO, SRC_CODE, SRC_LINE_REC_KEY, STK_ID, NAME, TAX_ID, STK_QTY, UOM_QTY, NET_PRICE,"
                    + " LINE_TOTAL_NET, LINE_TAX, HOME_LINE_TOTAL_NET, HOME_LINE_TAX) VALUES (7042, 7041, 1, 'INVN', 7022, 'PEN', 'Pen', 'R5', 1, 1, 100, 100, 5, 100, 5),"
                    + " (7044, 7043, 1, 'INVN', 7022, 'PEN', 'Pen', 'R5', 1, 1, 100, 100, 5, 100, 5)",
                "INSERT INTO DOMAS (REC_KEY, DOC_DATE, TAX_INV_NO) VALUES (7091, DATE '2024-03-05', 'AA00000008')",
                "INSERT INTO DOLINE (REC_KEY, MAS_REC_KEY, LINE_NO) VALUES (7092, 7091, 1)",
                "INSERT INTO RNCMAS (REC_KEY, DOC_ID, DOC_DATE, TAX_ID, CURR_ID, CURR_RATE) VALUES (7081, 'RNC001', DATE '2024-03-12', 'R5', 'TWD', 1)",
                "INSERT INTO RNCLINE (REC_KEY, MAS_REC_KEY, LINE_NO, SRC_CODE, SRC_LINE_REC_KEY, STK_ID, NAME, TAX_ID, STK_QTY, UOM_QTY, NET_PRICE,"
                    + " LINE_TOTAL_NET, LINE_TAX, HOME_LINE_TOTAL_NET, HOME_LINE_TAX) VALUES (7082, 7081, 1, 'DNN', 7092, 'PEN', 'Pen', 'R5', 1, 1, 100, 100, 5, 100, 5)",
                taxdtl + "(101, '01', '01', 'POSN', 'P001', 7011, 'AA00000001', 'T5', '+', NULL, 'N', 'N', NULL, DATE '2024-03-01'),"
                    + " (102, '01', '01', 'INVN', NULL, 7021, 'AA00000002', 'T5', '+', NULL, 'N', 'N', NULL, DATE '2024-03-02'),"
                    + " (103, '01', '01', 'INVN', NULL, 7031, 'AA00000003', 'T5', '+', NULL, 'Y', 'N', 'R02', DATE '2024-03-03'),"
                    + " (104, '01', '01', 'CRNN', NULL, 7041, 'AA00000002', 'R5', '-', NULL, 'N', 'N', NULL, DATE '2024-03-10'),"
                    + " (105, '01', '01', 'INVN', NULL, 7021, 'AA00000004', 'NT', '+', NULL, 'N', 'N', NULL, DATE '2024-03-02'),"
                    + " (106, '01', '01', 'RNCN', NULL, 7081, 'AA00000008', 'R5', '-', NULL, 'N', 'N', NULL, DATE '2024-03-12'),"
                    + " (201, '01', '01', 'POSN', 'P001', 7011, 'AA00000001', 'T5', '+', NULL, 'N', 'N', NULL, DATE '2024-03-01'),"
                    + " (202, '01', '01', 'INVN', NULL, 7021, 'AA00000002', 'T5', '+', '24681357', 'N', 'N', NULL, DATE '2024-03-02'),"
                    + " (301, '01', '01', 'INVN', NULL, 7021, 'AA00000002', 'TC', '+', '24681357', 'N', 'N', NULL, DATE '2024-03-02'),"
                    + " (302, '01', '01', 'CRNN', NULL, 7041, 'AA00000002', 'R5', '-', '24681357', 'N', 'N', NULL, DATE '2024-03-10'),"
                    + " (303, '01', '01', 'INVN', NULL, 7031, 'AA00000003', 'T5', '+', '24681357', 'Y', 'N', 'R02', DATE '2024-03-03'),"
                    + " (304, '01', '01', 'CRNN', NULL, 7043, 'AA00000002', 'R5', '-', '24681357', 'N', 'N', NULL, DATE '2024-03-11'),"
                    + " (305, '01', '01', 'INVN', NULL, 7071, 'AA00000007', 'T5', '+', '24681357', 'Y', 'N', 'R02', DATE '2024-04-01'),"
                    + " (401, '01', '01', 'INVN', NULL, 7021, 'AA00000011', 'T5', '+', '24681357', 'N', 'N', NULL, DATE '2024-03-02'),"
                    + " (402, '01', '01', 'INVN', NULL, 7051, 'AA00000005', 'T5', '+', NULL, 'N', 'Y', NULL, DATE '2024-03-04'),"
                    + " (501, '01', '01', 'INVN', NULL, 7999, 'AA00000099', 'T5', '+', '24681357', 'N', 'N', NULL, DATE '2024-03-02'),"
                    + " (502, '01', '01', 'CRNN', NULL, 7043, 'AA00000002', 'R5', '-', '24681357', 'N', 'N', NULL, DATE '2024-03-11'),"
                    + " (503, '01', '01', 'INVN', NULL, 7101, 'AA00000012', 'T5', '+', '24681357', 'N', 'N', NULL, DATE '2024-04-02')",
                "INSERT INTO INVMAS (REC_KEY, DOC_DATE, CREATE_DATE, TAX_INV_NO, TAX_ID, TAX_RATE, CURR_ID, CURR_RATE)"
                    + " VALUES (7101, DATE '2024-04-02', TIMESTAMP '2024-04-02 10:00:00', 'AA00000012', 'T5', 5, 'TWD', 1)",
                invline + "(7102, 7101, 1, 'PEN', 'Pen', 'PCS', 'T5', 1, 100.6, 105.63, 105.63, 100.6, 5.03, 105.63, 100.6, 5.03, 105.63)",
                "UPDATE TAXDTL SET CANCEL_SRC_REC_KEY = 7072 WHERE REC_KEY = 305"}) {
                statement.execute(sql);
            }
        }
        // A Swing timer fires on the event dispatch thread, so it can drive modal dialogs opened
        // by the action. It checks all windows every 50 ms.
        answerer = new Timer(50, e -> {
            for (Window window : Window.getWindows()) {
                // Only dialogs that are showing are handled, so windows that were disposed earlier
                // are skipped.
                if (window instanceof JDialog && window.isShowing()) {
                    JFileChooser chooser = find(window, JFileChooser.class);
                    JOptionPane pane = find(window, JOptionPane.class);
                    // A file chooser is checked before a message pane, so a dialog holding a
                    // chooser is always answered with the folder rather than recorded.
                    if (chooser != null) {
                        chooser.setSelectedFile(folder);
                        chooser.approveSelection();
                    } else if (pane != null) {
                        // The message is recorded before dispose closes the dialog without
                        // pressing any of its options.
                        MESSAGES.add(((JDialog) window).getTitle() + ": " + pane.getMessage());
                        window.dispose();
                    }
                }
            }
        });
        answerer.start();
    }

    @AfterClass
    public static void tearDownClass() {
        // Stops the timer so it does not keep firing after the class is done.
        answerer.stop();
    }

    @Test
    public void exportActionWritesC0401C0501AndD0401Files() throws Exception {
        // Rows 101–106 give five files because row 105 qualifies for no export. 101 and 102 give
        // C0401, the cancelled row 103 gives C0501, and the credit and return notes 104 and 106
        // give D0401 named by doc id.
        File out = export(TaxdtlExportAction.class, 101, 106);
        assertEquals("[Export E-invoice: Export succeeded]", MESSAGES.toString());
        assertEquals(Arrays.asList("C0401-3.1-XML-AA00000001.XML", "C0401-3.1-XML-AA00000002.XML", "C0501-3.1-XML-AA00000003.XML",
                "D0401-3.1-XML-CRN001.XML", "D0401-3.1-XML-RNC001.XML"), names(out));
        // The POS sale takes its seller id from the shop's tax registration number and its remark
        // from the last four digits of the card reference. Its amounts equal the line total after
        // discount, 105.
        assertXml(new File(out, "C0401-3.1-XML-AA00000001.XML"), "Main/InvoiceNumber", "AA00000001", "Main/Seller/Identifier", "87654321",
                "Main/MainRemark", "4444", "Amount/SalesAmount", "105", "Amount/TotalAmount", "105");
        // Invoice 7021 has lines of 210 taxed, 50 under T0 and 30 under TE. With no tax reference
        // the 10 of tax stays inside the 210 sales amount and TaxAmount is 0, giving a total of
        // 210 + 50 + 30 = 290.
        assertXml(new File(out, "C0401-3.1-XML-AA00000002.XML"), "Main/Seller/Identifier", "12345675", "count(Details/ProductItem)", "3",
                "Amount/SalesAmount", "210", "Amount/ZeroTaxSalesAmount", "50", "Amount/FreeTaxSalesAmount", "30",
                "Amount/TaxAmount", "0", "Amount/TotalAmount", "290");
        // The cancel date is the row's REF_DATE in yyyyMMdd form, and the reason is the name of
        // return id R02.
        assertXml(new File(out, "C0501-3.1-XML-AA00000003.XML"), "CancelInvoiceNumber", "AA00000003", "CancelDate", "20240303",
                "CancelReason", "Defective");
        assertXml(new File(out, "D0401-3.1-XML-CRN001.XML"), "@*[name()='xsi:schemaLocation']", "urn:GEINV:eInvoiceMessage:D0401:3.1 D0401.xsd",
                "Main/AllowanceNumber", "CRN001", "Details/ProductItem/OriginalInvoiceNumber",
                "AA00000002", "Details/ProductItem/OriginalSequenceNumber", "001", "Amount/TaxAmount", "5", "Amount/TotalAmount", "100");
        // a return note against a delivery note refers to the delivery note's tax invoice number
        assertXml(new File(out, "D0401-3.1-XML-RNC001.XML"), "Details/ProductItem/OriginalInvoiceNumber", "AA00000008");
    }

    @Test
    public void generalExportHandsTaxRefRowsToTheB2bExport() throws Exception {
        // Row 201 has no tax reference and becomes a C0401. Row 202 has tax reference 24681357 and
        // becomes a B2B A0401 with that buyer id.
        File out = export(TaxdtlGeneralExportAction.class, 201, 202);
        assertEquals("[General Export E-invoice: Export succeeded]", MESSAGES.toString());
        assertEquals(Arrays.asList("A0401-3.1-XML-AA00000002.XML", "C0401-3.1-XML-AA00000001.XML"), names(out));
        // In the B2B form the sales amount is the net total 200 + 50 + 30 = 280, plus tax 10, for
        // a total of 290. Customs mark 1 here contrasts with 2 for tax TC below, whose CUSTOM_FLG
        // is Y.
        assertXml(new File(out, "A0401-3.1-XML-AA00000002.XML"), "Main/Buyer/Identifier", "24681357", "Amount/SalesAmount", "280",
                "Amount/TaxAmount", "10", "Amount/TotalAmount", "290", "Main/CustomsClearanceMark", "1");
    }

    @Test
    public void export3WritesA0401A0501AndB0401Files() throws Exception {
        // Row 301 gives the A0401, the cancelled rows 303 and 305 give A0501s, and the credit
        // notes 302 and 304 give B0401s. The separators after the form codes differ, as the names
        // show.
        File out = export(TaxdtlExport3Action.class, 301, 305);
        assertEquals("[Export B2B E-invoice: Export succeeded]", MESSAGES.toString());
        // two credit notes against one invoice: one file each, named by its allowance number
        assertEquals(Arrays.asList("A0401-3.1-XML-AA00000002.XML", "A0501_3.1-XML-AA00000003.XML", "A0501_3.1-XML-AA00000007.XML",
                "B0401_3.1-XML-CRN001.XML", "B0401_3.1-XML-CRN002.XML"), names(out));
        // a tax of the zero-tax category
        assertXml(new File(out, "A0401-3.1-XML-AA00000002.XML"), "Amount/TaxType", "2",
                "Amount/SalesAmount", "280", "Amount/TotalAmount", "290");
        // a tax flagged for customs clearance
        assertXml(new File(out, "A0401-3.1-XML-AA00000002.XML"), "Main/CustomsClearanceMark", "2");
        // The cancellation takes its buyer id from the row's tax reference.
        assertXml(new File(out, "A0501_3.1-XML-AA00000003.XML"), "BuyerId", "24681357", "CancelReason", "Defective");
        // the cancelling invoice, created after the sale, gives the cancel date and time
        assertXml(new File(out, "A0501_3.1-XML-AA00000007.XML"), "CancelDate", "20240405", "CancelTime", "16:45:00");
        // The first credit note carries its doc id and the line's net 100 as total.
        assertXml(new File(out, "B0401_3.1-XML-CRN001.XML"), "Main/AllowanceNumber", "CRN001", "Amount/TotalAmount", "100");
    }

    @Test
    public void aGroupWithoutHeadersLeavesTheLaterGroupsExported() throws Exception {
        // Row 501's invoice 7999 has no header row, yet row 502's credit note CRN002 is still
        // written and success is still reported.
        File out = export(TaxdtlExport3Action.class, 501, 502);
        assertEquals("[Export B2B E-invoice: Export succeeded]", MESSAGES.toString());
        assertEquals(Arrays.asList("B0401_3.1-XML-CRN002.XML"), names(out));
    }

    @Test
    public void export3RoundsTheInvoiceTotals() throws Exception {
        // Invoice 7101 has a net of 100.6 and tax of 5.03, which are written as 101, 5 and 106,
        // 105.63 rounded.
        File out = export(TaxdtlExport3Action.class, 503, 503);
        assertXml(new File(out, "A0401-3.1-XML-AA00000012.XML"), "Amount/SalesAmount", "101", "Amount/TaxAmount", "5",
                "Amount/TotalAmount", "106");
    }

    @Test
    public void taxCategoriesAndTotals() throws Exception {
        // Rows 401 and 402 carry tax invoice numbers of their own, so their files are named by
        // those numbers.
        File out = export(TaxdtlExportAction.class, 401, 402);
        // with a tax reference: the net amount of the taxable lines plus their tax
        assertXml(new File(out, "C0401-3.1-XML-AA00000011.XML"), "Amount/SalesAmount", "200", "Amount/TaxAmount", "10",
                "Amount/TotalAmount", "290", "Main/Buyer/Name", "Buyer Co");
        // mixed taxes; a category other than 1, 2 or 3 counts as zero tax; home amounts of a foreign invoice
        assertXml(new File(out, "C0401-3.1-XML-AA00000005.XML"), "Amount/TaxType", "9", "Amount/TaxRate", "0.05",
                "Amount/SalesAmount", "315", "Amount/ZeroTaxSalesAmount", "120", "Amount/TotalAmount", "435",
                "Amount/OriginalCurrencyAmount", "15", "Amount/ExchangeRate", "30.000000", "Amount/Currency", "USD");
        // a donation code marks the invoice donated
        assertXml(new File(out, "C0401-3.1-XML-AA00000005.XML"), "Main/DonateMark", "1");
        // a row that qualifies for nothing: no folder asked, no file, no message
        out = export(TaxdtlExportAction.class, 105, 105);
        // A run that writes nothing still gets a fresh folder from export, which is why the folder
        // can be listed here.
        assertTrue(MESSAGES.isEmpty() && names(out).isEmpty());
    }

    @Test
    public void editViewRecalculatesAndReturnsTheEditedValues() throws Exception {
        // The message list is cleared here because this test does not go through export.
        MESSAGES.clear();
        Map<String, Object> parameters = new HashMap<>();
        // Alternating column names and values, paired up by the loop below into the view's
        // parameter map.
        Object[] values = {"ORG_ID", "01", "TAX_SIGN", '+', "TAX_TYPE", "O", "TAX_ID", "T5", "TAX_RATE", new BigDecimal(5), "SRC_CURR_AMT",
            new BigDecimal(1000), "CURR_AMT", new BigDecimal(50), "CURR_ID", "USD", "CURR_RATE", new BigDecimal("30.125"), "CANCEL_FLG", 'Y',
            "RETURN_ID", "R01"};
        for (int i = 0; i < values.length; i += 2) {
            parameters.put((String) values[i], values[i + 1]);
        }
        // The view is built from the parameter map and the home of org 01.
        TaxdtlEditView view = new TaxdtlEditView(new ApplicationHome("TAXDTL", "en", "01", "01", "ADMIN"), parameters);
        // The expected values follow from the parameters. 50.00 is 5% of 1000, 30125 is 1000 ×
        // 30.125, 1506 is 50 × 30.125 = 1506.25 rounded, and "Wrong item" is the name of return id
        // R01.
        assertEquals("Output tax 5%|50.00|30125|1506|Wrong item", text(view, "taxNameTextField") + "|" + text(view, "currAmtTextField")
                + "|" + text(view, "srcAmtTextField") + "|" + text(view, "amtTextField") + "|" + text(view, "returnNameTextField"));
        // the tax lookup lists the taxes of the line's tax type only
        GeneralLovButton taxLov = (GeneralLovButton) field(view, "taxIdLovButton");
        List<Object> taxIds = new ArrayList<>();
        for (Map<String, Object> row : taxLov.getLovBean().query(taxLov.getValueContexts(), null)) {
            taxIds.add(row.get("TAX_ID"));
        }
        assertTrue(taxIds.contains("T5") && !taxIds.contains("I5"));

        ((JTextField) field(view, "taxIdTextField")).setText("T0");
        // Changing the tax to T0 recalculates the tax amount to 0.00 and its home amount to 0.
        assertEquals("0.00|0", text(view, "currAmtTextField") + "|" + text(view, "amtTextField"));
        ((JComboBox<?>) field(view, "currIdComboBox")).setSelectedItem("TWD");
        ((JTextField) field(view, "srcCurrAmtTextField")).setText("2,000");
        // Text with a grouping comma, "2,000", is read back as the number 2000.
        assertEquals(new BigDecimal(2000), view.getSrcAmt());

        // The "enter" action plays the OK button; it is called directly with a null event.
        Action ok = view.getActionMap().get("enter");
        ok.actionPerformed(null);
        // With CANCEL_FLG Y and no cancel date, OK shows an error and the view stays cancelled.
        assertEquals("[Error: Please enter the cancel date]", MESSAGES.toString());
        assertTrue(view.isCancelled());
        ((JXDatePicker) field(view, "cancelDateDatePicker")).setDate(new Date(0));
        // Once a cancel date is set, OK is accepted and the view is no longer cancelled.
        ok.actionPerformed(null);
        assertEquals(false, view.isCancelled());
        // The view reports the edited values: T0 at rate 0, and TWD at rate 1 after the currency
        // change.
        assertEquals("T0|0|1|TWD|+|Y|R01", view.getTaxId() + "|" + view.getTaxRate() + "|" + view.getCurrRate() + "|" + view.getCurrId()
                + "|" + view.getTaxSign() + "|" + view.getCancelFlg() + "|" + view.getReturnId());
    }

    /**
     * Loads the TAXDTL rows of the rec key range into an enquiry view and runs the export on them.
     */
    private static File export(Class<? extends ReadBlockDataAction> actionClass, int from, int to) throws Exception {
        // TaxdtlDBT filters by the org of the home added below, so only org 01 rows can load.
        Block block = new Block(Taxdtl.class, TaxdtlDBT.class);
        Enquiry enquiry = new Enquiry(block);
        enquiry.addValueContext(new ApplicationHome("TAXDTL", "en", "01", "01", "ADMIN"));
        CompoundView view = (CompoundView) EnquiryViewBuilder.buildEnquiryView(enquiry, null);
        // BETWEEN takes two values, and both ends of the range are included.
        CriteriaItem range = new CriteriaItem("recKey", BigDecimal.class);
        range.setKeyWord("BETWEEN");
        range.addValue(new BigDecimal(from));
        range.addValue(new BigDecimal(to));
        EnquiryViewBuilder.queryWithPreloaded(view, Collections.singleton(range));
        // Checks that every rec key in the range was loaded, for example 101 to 106 gives 6 rows,
        // so a missing row fails here rather than in the export.
        assertEquals(to - from + 1, view.getRows(block).size());
        // Each export action is built by reflection through its constructor taking View, Block,
        // String, String, with both strings null.
        ReadBlockDataAction action = actionClass.getConstructor(com.bririren.framework.View.class, Block.class, String.class, String.class)
                .newInstance(view, block, null, null);
        // A new folder is assigned before the action runs because the timer reads this field when
        // the chooser appears.
        folder = TEMP.newFolder();
        MESSAGES.clear();
        // The action runs on the test thread; any chooser or message it opens is answered by the
        // timer.
        action.actionPerformed(null);
        // The folder is returned even when no chooser was shown, in which case it stays empty.
        return folder;
    }

    private static List<String> names(File dir) {
        // dir.list gives names in no fixed order, so they are sorted before comparison.
        List<String> names = new ArrayList<>(Arrays.asList(dir.list()));
        Collections.sort(names);
        return names;
    }

    /**
     * Checks path/value pairs below the root; amounts and taxes are compared by value.
     */
    private static void assertXml(File file, String... pathValues) throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        for (int i = 0; i < pathValues.length; i += 2) {
            String path = pathValues[i].startsWith("count(") ? "count(/*/" + pathValues[i].substring(6) : "/*/" + pathValues[i];
            String actual = XPathFactory.newInstance().newXPath().evaluate(path, document);
            String expected = pathValues[i + 1];
            // A path whose whole text ends in Amount or Tax, holding a plain decimal, is compared
            // numerically, so "105" matches "105.00". Other paths, such as TaxRate or
            // ExchangeRate, must match as exact strings.
            boolean same = pathValues[i].matches(".*(Amount|Tax)") && actual.matches("-?\\d+(\\.\\d+)?")
                    ? new BigDecimal(expected).compareTo(new BigDecimal(actual)) == 0 : expected.equals(actual);
            assertTrue(file.getName() + " " + pathValues[i] + ": expected " + expected + " but was " + actual, same);
        }
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField only looks at the object's own class, so the field must be declared
        // there and not inherited.
        java.lang.reflect.Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    private static String text(Object object, String name) throws Exception {
        return ((JTextField) field(object, name)).getText();
    }

    /**
     * Depth-first search that returns the component itself or its first matching descendant, or
     * null when none matches.
     */
    private static <T> T find(Component component, Class<T> type) {
        if (type.isInstance(component)) {
            return type.cast(component);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                T found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
