/*
 * Drives the two report-opening actions on a one-row report list and checks the XML files they
 * write into a temporary report folder. A test-only row bean and buffering thread give the enquiry
 * its single row from a constant query. Set-up creates the folder, two empty template files and
 * the launch path. Each test runs its action on the Swing event thread while a timer on that
 * thread closes message dialogs, keeping their texts, and hands any other dialog to an answerer
 * that fills or cancels it. The written files are then parsed and read by tag name and position.
 */
package com.solrolin.app.firpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.Enquiry;
import com.bririren.framework.EnquiryViewBuilder;
import com.bririren.framework.SingleSelectAction;
import com.bririren.framework.TestDatabase;
import com.bririren.persistence.DatabaseBufferingThread;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.xml.parsers.DocumentBuilderFactory;

import org.jdesktop.swingx.JXDatePicker;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The report actions on the selected row of a report list, as the FIRPT enquiry would hold them.
 */
public class FIRPTTest {

    /**
     * The folder the actions write their XML into. It is set once in class set-up and shared by
     * both tests.
     */
    private static File reportFolder;

    /**
     * A row of the report list.
     */
    public static class ReportRow {

        private String reportCode;
        private String reportName;
        private String orgId;

        public String getReportCode() {
            return reportCode;
        }

        public void setReportCode(String reportCode) {
            this.reportCode = reportCode;
        }

        public String getReportName() {
            return reportName;
        }

        public void setReportName(String reportName) {
            this.reportName = reportName;
        }

        public String getOrgId() {
            return orgId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }
    }

    /**
     * Feeds the block from a fixed one-row query, so the tests need no report table.
     */
    public static class ReportRowDBT extends DatabaseBufferingThread {

        public ReportRowDBT(Block block) {
            super(block);
        }

        @Override
        public void setup() {
            // The column names correspond to the three bean properties, giving one row with code,
            // name and org.
            preparedStatementSQL = "SELECT 'FI01' AS REPORT_CODE, 'Balance Sheet' AS REPORT_NAME, '01' AS ORG_ID FROM DUAL";
        }
    }

    @BeforeClass
    public static void setUpClass() throws Exception {
        TestDatabase.use("firpt");
        // Each run gets a fresh temporary home, and the report folder and the launch path are both
        // placed inside it.
        File home = Files.createTempDirectory("firpt").toFile();
        reportFolder = new File(home, "Excel_Report");
        reportFolder.mkdirs();
        // The template files only need to exist, so they are created empty.
        new File(reportFolder, "epb_Excel.xlt").createNewFile();
        new File(reportFolder, "epb_Excel64.xlt").createNewFile();
        File launchPath = new File(home, "epb/client");
        launchPath.mkdirs();
        EpbSharedObjects.setApplicationLaunchPath(launchPath);
    }

    private static CompoundView buildView() {
        // The application home supplies the application code, the org and location codes and the
        // user. The session details written by the actions are checked against these.
        Enquiry enquiry = new Enquiry(new Block(ReportRow.class, ReportRowDBT.class));
        enquiry.addValueContext(new ApplicationHome("FIRPT", "E", "01", "01", "ADMIN"));
        return (CompoundView) EnquiryViewBuilder.buildEnquiryView(enquiry, null);
    }

    /**
     * Selects the report and runs the action, answering each dialog it shows with the answerer
     * until one returns true for it; the texts of the message dialogs are collected.
     */
    private static List<String> run(SingleSelectAction action, CompoundView view, Predicate<Container> answerer) throws Exception {
        // Filled by the timer on the event thread, and read only after invokeAndWait has returned.
        List<String> messages = new ArrayList<>();
        // Polls every 50 ms. A Swing Timer fires on the event thread, and a modal dialog runs its
        // own event loop, so the timer still ticks while the action waits on the dialog.
        Timer timer = new Timer(50, e -> {
            for (Window window : Window.getWindows()) {
                if (window.isShowing() && window instanceof JDialog) {
                    // A dialog holding an option pane is treated as a message: its text is kept
                    // and the window is closed without pressing a button.
                    JOptionPane optionPane = find(window, JOptionPane.class);
                    if (optionPane != null) {
                        messages.add(String.valueOf(optionPane.getMessage()));
                        window.dispose();
                    } else if (answerer.test(((JDialog) window).getContentPane())) {
                        window.dispose();
                    }
                }
            }
        });
        timer.start();
        try {
            // Search, selection and the action all run on the event thread. invokeAndWait returns
            // only after the action, including any modal dialogs it opened, has finished.
            SwingUtilities.invokeAndWait(() -> {
                view.search();
                view.selectRow(view.getRootBlock(), 0);
                // Selecting row 0 must enable the action.
                assertTrue(action.isEnabled());
                action.actionPerformed(null);
            });
        } finally {
            // The timer is stopped even if the action or an assertion fails, so it does not keep
            // answering dialogs afterwards.
            timer.stop();
        }
        return messages;
    }

    @SuppressWarnings("unchecked")
    private static <T> T find(Container container, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component)) {
                return (T) component;
            }
            if (component instanceof Container) {
                T found = find((Container) component, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Uses the same depth-first walk, but the component must also carry the name. A named
     * component of another type is skipped, and its children are still searched.
     */
    private static <T> T findNamed(Container container, String name, Class<T> type) {
        for (Component component : container.getComponents()) {
            if (name.equals(component.getName()) && type.isInstance(component)) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = findNamed((Container) component, name, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static Document read(File file) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
    }

    /**
     * Returns the text of the index-th element with the tag anywhere in the document. A missing
     * element makes item return null, and the call then throws.
     */
    private static String text(Document document, String tagName, int index) {
        return document.getElementsByTagName(tagName).item(index).getTextContent();
    }

    @Test
    public void openReportWritesTheSessionAndReport() throws Exception {
        CompoundView view = buildView();
        // This answerer never accepts, so only message dialogs are closed during this action.
        List<String> messages = run(new OpenReportAction(view, view.getRootBlock()), view, content -> false);
        Document document = read(new File(reportFolder, "EXCEL_REPORT.XML"));
        assertEquals("FI01", text(document, "REPORT_CODE", 0));
        assertEquals("Balance Sheet", text(document, "REPORT_NAME", 0));
        assertEquals("Administrator", text(document, "USER_NAME", 0));
        assertEquals("Main Org", text(document, "ORG_NAME", 0));
        assertEquals("Head Shop", text(document, "LOC_NAME", 0));
        assertEquals("ftp://localhost:2121/", text(document, "FTP_URL", 0));
        // This action writes no parameter section.
        assertEquals(0, document.getElementsByTagName("PARAMETERS").getLength());
        // No desktop opens the template here: either the no-support message or a logged failure.
        assertTrue(messages.isEmpty() || messages.get(0).contains("cannot open"));
    }

    @Test
    public void openReport64WritesTheAnsweredParametersAndCancelWritesNothing() throws Exception {
        CompoundView view = buildView();
        File parameterFile = new File(reportFolder, "EXCEL_REPORT64.XML");
        // The file is deleted first, so the check after cancelling cannot pass on a file left by
        // an earlier run.
        parameterFile.delete();
        // Clicks cancelButton when it is present. Until it appears, the answerer returns false and
        // waits for the next tick.
        run(new OpenReport64Action(view, view.getRootBlock()), view, content -> {
            AbstractButton cancel = findNamed(content, "cancelButton", AbstractButton.class);
            if (cancel != null) {
                cancel.doClick();
            }
            return cancel != null;
        });
        // Cancelling must leave no parameter file behind.
        assertFalse(parameterFile.exists());

        Calendar calendar = Calendar.getInstance();
        // clear() empties the time fields, so the value holds only the day that is set.
        calendar.clear();
        calendar.set(2026, Calendar.MARCH, 31);
        run(new OpenReport64Action(view, view.getRootBlock()), view, content -> {
            // Waits for the parameter dialog, recognised by its DATE_TO picker. It then sets the
            // upper date and the account and confirms, leaving the lower date unset.
            JXDatePicker dateTo = findNamed(content, "DATE_TO", JXDatePicker.class);
            if (dateTo == null) {
                return false;
            }
            dateTo.setDate(calendar.getTime());
            findNamed(content, "ACC_ID", JTextField.class).setText("1001");
            findNamed(content, "okButton", AbstractButton.class).doClick();
            return true;
        });
        Document document = read(parameterFile);
        // In this file, the FTP_URL element holds its own tag name as text, unlike the URL that
        // the other action writes.
        assertEquals("FTP_URL", text(document, "FTP_URL", 0));
        // The expected path is two levels above the report folder, which is the directory that
        // contains the temporary home.
        assertEquals(reportFolder.getParentFile().getParentFile().getPath(), text(document, "EPB_PATH", 0));
        // There are three parameters in dialog order: the unset lower date, the chosen upper date
        // and the account.
        assertEquals(3, document.getElementsByTagName("PARAMETER").getLength());
        assertEquals("Date From", text(document, "PARAM_TITLE", 0));
        assertEquals("DATE_FROM", text(document, "PARAM_CODE", 0));
        // An unset date is written as an empty value, and a set date is written as year-month-day
        // with dashes.
        assertEquals("", text(document, "PARAM_VALUE", 0));
        assertEquals("2026-03-31", text(document, "PARAM_VALUE", 1));
        assertEquals("ACC_ID", text(document, "PARAM_CODE", 2));
        assertEquals("1001", text(document, "PARAM_VALUE", 2));
    }
}
