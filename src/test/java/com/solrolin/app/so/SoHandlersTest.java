/*
 * Tests for the SO handlers against the "so" test database: the line and trace loaders filtered by
 * their parent key, the quotation enquiry narrowed by org, settings and user controls, and the
 * print action that sends each order to a printer. Class setup registers a print service provider
 * whose printers are whatever PRINTERS holds when it is asked. A test therefore decides which
 * printers exist by filling PRINTERS and clearing it again. Proxy printers append one line per job
 * to PRINTED. All tests share one database, and some of the rows a test inserts are deleted again
 * before it ends.
 */
package com.solrolin.app.so;

import static org.junit.Assert.assertEquals;

import com.bririren.beans.EpDoctrace;
import com.bririren.beans.QuotmasView;
import com.bririren.beans.SomasView;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Enquiry;
import com.bririren.framework.HandlerViews;
import com.bririren.framework.HandlerViews.TableRowsDBT;
import com.bririren.framework.OrderItem;
import com.bririren.framework.TestDatabase;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.pst.entity.Doline;
import com.bririren.pst.entity.Quotline;
import com.bririren.pst.entity.Sampleiline;
import com.solrolin.epbfrw.DialogAnswerer;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.AttributeSet;
import javax.swing.JOptionPane;

import org.junit.BeforeClass;
import org.junit.Test;

public class SoHandlersTest {

    /**
     * The application home passed as the value context in the quotation and print tests.
     */
    private static final ApplicationHome HOME = HandlerViews.home("SO");
    /** The printers the machine has while a test needs one. */
    private static final List<PrintService> PRINTERS = new ArrayList<>();
    /** What they printed: the printer name and the pages of each job. */
    private static final List<String> PRINTED = new ArrayList<>();

    @BeforeClass
    public static void setUpClass() throws Exception {
        // Switches to the "so" test database before any row is read or written.
        TestDatabase.use("so");
        // The label report code SO_LABEL is what the print test later finds in EP_DOC_PRINT.
        HandlerViews.execute("INSERT INTO EP_APP_SETTING (APP_CODE, SETTING_ID, SET_STRING) VALUES ('SO', 'LABELREPFILE', 'SO_LABEL')");
        // The registered provider makes print service lookup return copies of PRINTERS made at
        // call time. Printers added later in a test are therefore seen, and with no default
        // printer the lookup depends entirely on the list.
        PrintServiceLookup.registerServiceProvider(new PrintServiceLookup() {
            @Override
            public PrintService getDefaultPrintService() {
                return null;
            }

            @Override
            public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
                return PRINTERS.toArray(new PrintService[0]);
            }

            @Override
            public PrintService[] getPrintServices() {
                return PRINTERS.toArray(new PrintService[0]);
            }

            @Override
            public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
                return new MultiDocPrintService[0];
            }
        });
    }

    /**
     * Runs the loader's query with no value contexts and joins the recKey of each row with single
     * spaces. With no rows the result is "".
     */
    private static String keys(DatabaseBufferingThread dbt, CriteriaItem[] criteriaItems, OrderItem... orderItems) {
        StringBuilder keys = new StringBuilder();
        for (Object row : dbt.query(null, criteriaItems, orderItems)) {
            keys.append(com.bririren.persistence.EntityMapper.getValue(row, "recKey")).append(' ');
        }
        return keys.toString().trim();
    }

    /**
     * Builds an equality criterion whose field type is taken from the value's runtime class, so
     * the value must not be null.
     */
    private static CriteriaItem criteriaItem(String fieldName, Object value) {
        CriteriaItem criteriaItem = new CriteriaItem(fieldName, value.getClass());
        criteriaItem.setKeyWord("=");
        criteriaItem.setValue(value);
        return criteriaItem;
    }

    @Test
    public void lineAndTraceLoadersYieldTheRowsOfTheParentKey() {
        // class, loader, parent key, keys of its rows in the loader's order, the field to order by instead
        Object[][] loaders = {{Quotline.class, QuotlineDBT.class, 11021, "11032 11031", "lineNo"},
            {Sampleiline.class, SampleilineDBT.class, 11021, "11042 11041", "lineNo"}, {Doline.class, DolineDBT.class, 11011, "11052 11051", "lineNo"},
            {EpDoctrace.class, com.solrolin.app.gr.EpDoctraceDBT.class, 70101, "70141 70142", "recKey"},
            {EpDoctrace.class, com.solrolin.app.samplei.EpDoctraceDBT.class, 70101, "70141 70142", "recKey"},
            {EpDoctrace.class, com.solrolin.app.sampletr.EpDoctraceDBT.class, 70101, "70141 70142", "recKey"}};
        // For each loader, queries by parent key in the loader's own order, then in the given
        // field's order, then without the key.
        for (Object[] loader : loaders) {
            @SuppressWarnings("unchecked")
            DatabaseBufferingThread dbt = DatabaseBufferingThread.create(new Block((Class<?>) loader[0],
                    (Class<? extends DatabaseBufferingThread>) loader[1]));
            // The parent criteria join docId "X" with the parent's rec key, given as a BigDecimal
            // built from the table's int.
            CriteriaItem[] parent = {criteriaItem("docId", "X"), criteriaItem("recKey", new BigDecimal((Integer) loader[2]))};
            assertEquals(loader[3], keys(dbt, parent));
            // The regex swaps the two keys, turning "11032 11031" into "11031 11032", so ordering
            // by the field with the false flag must reverse the loader's own order. This only
            // holds for two keys.
            assertEquals(((String) loader[3]).replaceAll("(\\d+) (\\d+)", "$2 $1"), keys(dbt, parent, new OrderItem((String) loader[4], false)));
            // With the docId criterion alone and no parent key, each loader yields no rows.
            assertEquals("", keys(dbt, new CriteriaItem[]{parent[0]}));
        }
    }

    /**
     * Runs the quotation view loader with an enquiry context carrying genericMode and, when a home
     * is given, the home too. It returns the doc ids joined with single spaces.
     */
    private static String quotations(ApplicationHome home, boolean genericMode, CriteriaItem... criteriaItems) {
        ValueContext enquiry = HandlerViews.context(Enquiry.CONTEXT_NAME_ENQUIRY, "genericMode", genericMode);
        List<Object> rows = DatabaseBufferingThread.create(new Block(QuotmasView.class, QuotmasViewDBT.class))
                .query(home == null ? new ValueContext[]{enquiry} : new ValueContext[]{home, enquiry}, criteriaItems, new OrderItem[0]);
        StringBuilder docIds = new StringBuilder();
        for (Object row : rows) {
            docIds.append(((QuotmasView) row).getDocId()).append(' ');
        }
        return docIds.toString().trim();
    }

    @Test
    public void quotationEnquiryKeepsToOrgStatusAndTheUsersCustomers() throws Exception {
        // With the SO home and no criteria, only the first two quotations are found.
        assertEquals("QT00001 QT00002", quotations(HOME, false));
        // Without an application home, nothing is loaded.
        assertEquals("", quotations(null, false));
        CriteriaItem qt1 = criteriaItem("docId", "QT00001");
        CriteriaItem c002 = criteriaItem("custId", "C002");
        // Both criteria together match no quotation.
        assertEquals("", quotations(HOME, false, qt1, c002));
        // In generic mode the same two criteria yield both quotations.
        assertEquals("QT00001 QT00002", quotations(HOME, true, qt1, c002));
        // The TRNINACTIVEDOC setting under app code SON adds QT00003. It is deleted right after so
        // later checks see the default result.
        HandlerViews.execute("INSERT INTO EP_APP_SETTING (APP_CODE, SETTING_ID, SET_STRING) VALUES ('SON', 'TRNINACTIVEDOC', 'Y')");
        assertEquals("QT00001 QT00002 QT00003", quotations(HOME, false));
        HandlerViews.execute("DELETE FROM EP_APP_SETTING WHERE SETTING_ID = 'TRNINACTIVEDOC'");

        // The constructor arguments are app code, charset, loc, org and user, the same order
        // SHTEST uses; here user MARY is at loc 01 of org 01.
        ApplicationHome mary = new ApplicationHome("SO", "eng", "01", "01", "MARY");
        assertEquals("QT00001 QT00002", quotations(mary, false));
        // A CUSTOMERCAT control row for MARY narrows her result to QT00002. This row is not
        // deleted afterwards.
        HandlerViews.execute("INSERT INTO EP_USER_CONT (REC_KEY, USER_ID, CONT_TYPE, CONT_ID) VALUES (11091, 'MARY', 'CUSTOMERCAT', 'WHS')");
        assertEquals("QT00002", quotations(mary, false));
        // With DOCLOCCONT on, MARY sees no quotation at all.
        HandlerViews.execute("INSERT INTO EP_SYS_SETTING (SETTING_ID, SET_STRING) VALUES ('DOCLOCCONT', 'Y')");
        assertEquals("", quotations(mary, false));
        // BYPASSSECURITY for SON in org 01 brings back QT00001, both at loc 01 and, in the next
        // check, at loc 02.
        HandlerViews.execute("INSERT INTO EP_APP_SETTING (APP_CODE, ORG_ID, SETTING_ID, SET_STRING) VALUES ('SON', '01', 'BYPASSSECURITY', 'Y')");
        assertEquals("QT00001", quotations(mary, false));
        assertEquals("QT00001", quotations(new ApplicationHome("SO", "eng", "02", "01", "MARY"), false));
        // Both settings are removed so other tests read the default settings.
        HandlerViews.execute("DELETE FROM EP_APP_SETTING WHERE SETTING_ID = 'BYPASSSECURITY'");
        HandlerViews.execute("DELETE FROM EP_SYS_SETTING WHERE SETTING_ID = 'DOCLOCCONT'");
    }

    @Test
    public void printsEachOrderOnItsDepartmentsPrinter() throws Exception {
        // The master view loads the SomasView rows through TableRowsDBT under the SO home.
        CompoundView view = HandlerViews.masterView(HOME, null, new Block(SomasView.class, TableRowsDBT.class));
        Block root = view.getRootBlock();
        SoSinwaCustomizePrintAction printAction = new SoSinwaCustomizePrintAction(view, root);
        // The search fills the root block with the orders that the print action is then given.
        view.search();
        List<Object> orders = view.getRows(root);
        // The answerer replies OK to dialogs and collects their messages for the assertion below.
        try (DialogAnswerer answerer = new DialogAnswerer(JOptionPane.OK_OPTION, null)) {
            // An empty selection produces the "Please select the sales orders to print" message.
            printAction.act(new ArrayList<>());
            // no printer on the machine: the run ends at the first order to print
            printAction.act(orders);
            // the departments of the others name no printer: nothing to print
            printAction.act(orders.subList(1, 3));
            // Across the three runs only these two messages appear.
            assertEquals(Arrays.asList("Please select the sales orders to print", "Done"), answerer.messages);
        }
        // An update count of 0 shows that the runs without a printer left no EP_DOC_PRINT row.
        assertEquals(0, HandlerViews.execute("UPDATE EP_DOC_PRINT SET PRINT_FLG = 'Y'"));

        // Two printers now exist, but only the second one receives a job.
        PRINTERS.add(printer("Office Printer"));
        PRINTERS.add(printer("Sales Label Printer on host"));
        try (DialogAnswerer answerer = new DialogAnswerer(JOptionPane.OK_OPTION, null)) {
            printAction.act(orders);
            assertEquals(Arrays.asList("Done"), answerer.messages);
        } finally {
            // Clearing in finally leaves later lookups with no printer, even if the assertion
            // fails.
            PRINTERS.clear();
        }
        // PRINTED is never cleared, so this expects the only job of the whole class: one page on
        // the label printer.
        assertEquals(Arrays.asList("Sales Label Printer on host: 1 page"), PRINTED);
        // An update count of 1 shows exactly one print record for order 11011 with report SO_LABEL
        // printed once.
        assertEquals(1, HandlerViews.execute("UPDATE EP_DOC_PRINT SET PRINT_FLG = 'Y' WHERE APP_CODE = 'SO' AND SRC_REC_KEY = 11011"
                + " AND REPORT_CODE = 'SO_LABEL' AND PRINT_TIMES = 1"));
    }

    /**
     * A printer of the name that notes the pages of each job it is given.
     */
    private static PrintService printer(String name) {
        // A dynamic proxy stands in for PrintService, so only the methods handled by name below
        // behave like a printer.
        return (PrintService) Proxy.newProxyInstance(SoHandlersTest.class.getClassLoader(), new Class<?>[]{PrintService.class},
                (service, method, arguments) -> {
                    switch (method.getName()) {
                        case "getName":
                        case "toString":
                            return name;
                        case "isDocFlavorSupported":
                        case "equals":
                            // isDocFlavorSupported is true for any DocFlavor argument; equals
                            // holds when the argument is the proxy itself.
                            return arguments[0] instanceof DocFlavor || service == arguments[0];
                        case "hashCode":
                            // The identity hash code matches the identity test used by equals.
                            return System.identityHashCode(service);
                        case "createPrintJob":
                            // Each job is a further proxy that only answers print and
                            // getPrintService.
                            return Proxy.newProxyInstance(SoHandlersTest.class.getClassLoader(), new Class<?>[]{DocPrintJob.class},
                                    (job, jobMethod, jobArguments) -> {
                                        if ("print".equals(jobMethod.getName())) {
                                            // The print data is expected to be a Pageable; any
                                            // other kind fails this cast.
                                            Pageable book = (Pageable) ((Doc) jobArguments[0]).getPrintData();
                                            // An off-screen 600 by 800 image supplies the
                                            // Graphics2D that the pages are rendered into.
                                            Graphics2D graphics = new BufferedImage(600, 800, BufferedImage.TYPE_INT_RGB).createGraphics();
                                            int pages = 0;
                                            // Pages are counted by printing page 0, 1 and so on
                                            // until one does not return PAGE_EXISTS. A one-page
                                            // job stops at index 1 with a count of 1.
                                            while (book.getPrintable(pages).print(graphics, book.getPageFormat(pages), pages) == Printable.PAGE_EXISTS) {
                                                pages++;
                                            }
                                            // The line reads "name: N page" with no plural, which
                                            // matches the "1 page" expected above.
                                            PRINTED.add(name + ": " + pages + " page");
                                        }
                                        // getPrintService returns the owning printer; every other
                                        // job method, print included, returns null.
                                        return "getPrintService".equals(jobMethod.getName()) ? service : null;
                                    });
                        default:
                            // Any other printer method returns false when it is declared boolean,
                            // and null otherwise.
                            return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                    }
                });
    }
}
