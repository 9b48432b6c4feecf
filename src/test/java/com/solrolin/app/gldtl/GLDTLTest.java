/*
 * Exercises the general ledger line enquiry. It checks a search with its totals and the clearing
 * and trace detail blocks, and editing a line through a dialog under privilege checks. It also
 * checks writing the lines of a date range to a fixed-width text file through a file chooser, and
 * jumping in from another application's balance row with an account and financial period. A
 * Dialogs recorder captures or answers each dialog an action opens. Helpers read single values
 * back over the shared connection and look for an open application in the pool. The current user
 * is a shared static that each test sets first.
 */
package com.solrolin.app.gldtl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bririren.beans.ClrdtlGldtl;
import com.bririren.beans.DocumentTrace;
import com.bririren.framework.Application;
import com.bririren.framework.ApplicationPool;
import com.bririren.framework.Block;
import com.bririren.framework.Calculator;
import com.bririren.framework.CompoundView;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.EnquiryViewBuilder;
import com.bririren.framework.TestDatabase;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.solrolin.app.gldtl.bean.GldtlView;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.framework.Dialogs;
import com.solrolin.epbtls.framework.GotoEnquiryActionValueContext;

import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

import org.apache.commons.beanutils.ConvertUtils;
import org.apache.commons.beanutils.converters.BigDecimalConverter;
import org.junit.BeforeClass;
import org.junit.Test;

public class GLDTLTest {

    @BeforeClass
    public static void setUpClass() {
        TestDatabase.use("gldtl");
        // as the program's start registers it: a null amount stays null
        ConvertUtils.register(new BigDecimalConverter(null), BigDecimal.class);
    }

    /**
     * Returns the first column of the first row as a string. The query must yield a row, because
     * the result of next() is not checked.
     */
    private static String query(String sql) throws Exception {
        try (Statement statement = LocalPersistence.getSharedConnection().createStatement(); ResultSet resultSet = statement.executeQuery(sql)) {
            resultSet.next();
            return resultSet.getString(1);
        }
    }

    /**
     * Returns true when any pooled application has the code. It is used to see whether a source
     * action opened its program.
     */
    private static boolean isOpen(String appCode) {
        for (Application application : ApplicationPool.getInstance().getApplications()) {
            if (appCode.equals(application.getApplicationHome().getAppCode())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void showsLinesWithClearingsAndTraceAndOpensTheirSources() throws Throwable {
        EpbSharedObjects.setUserId("ADMIN");
        GLDTL gldtl = new GLDTL();
        CompoundView view = (CompoundView) gldtl.getApplicationView();
        Block root = view.getRootBlock();
        view.search();
        // today's lines of org 01 without the budget line, in voucher order
        List<Object> rows = view.getRows(root);
        // Row 0 has key 6101, the same line the edit test later changes and reads back.
        assertEquals(4, rows.size());
        assertEquals(new BigDecimal(6101), ((GldtlView) rows.get(0)).getRecKey());
        assertEquals(Character.valueOf('A'), ((GldtlView) rows.get(2)).getAccType());
        // The third calculator is the debit total. compareTo ignores scale, so 1550 matches
        // 1550.00.
        Calculator debit = root.getCalculators().get(2);
        assertEquals("Debit", debit.getLabel());
        assertEquals(0, new BigDecimal(1550).compareTo((BigDecimal) debit.getCurrentValue()));

        // Row 2 is the line with a clearing. Block 0 holds the clearings and block 1 the trace.
        view.selectRow(root, 2);
        List<Object> clearings = view.getRows(view.getBlock(0));
        assertEquals(1, clearings.size());
        assertEquals("RC00001", ((ClrdtlGldtl) clearings.get(0)).getClrSrcDocId());
        view.selectRow(view.getBlock(0), 0);
        Dialogs dialogs = new Dialogs();
        Dialogs.findAction(view, "ClrdtlGldtl", "View Clearing Document").actionPerformed(null);
        // The clearing document's program is not part of this one, so a message is shown.
        assertTrue(dialogs.stop().get(0).contains("RCTN is not in this program"));

        // the trace of a line: its own and that of the payment sharing its trace key
        view.selectRow(root, 0);
        // Selecting row 0 reloads the trace block for that line.
        Block traceBlock = view.getBlock(1);
        List<Object> trace = view.getRows(traceBlock);
        assertEquals(2, trace.size());
        assertEquals("NPOUT", ((DocumentTrace) trace.get(1)).getSrcAppCode());
        assertEquals(Character.valueOf('E'), ((DocumentTrace) trace.get(1)).getStatusFlg());
        // Trace row 1 is the payment's entry, whose source program does open, as the pool check
        // shows.
        view.selectRow(traceBlock, 1);
        Dialogs.findAction(view, "DocumentTrace", "View Source").actionPerformed(null);
        assertTrue(isOpen("NPOUT"));
        // Closes the opened application before the enquiry itself is closed.
        ApplicationPool.cleanup();
        assertEquals(0, gldtl.close(0));
    }

    @Test
    public void editsALineThroughTheServerOnlyWithThePrivilege() throws Throwable {
        EpbSharedObjects.setUserId("MARY");
        GLDTL gldtl = new GLDTL();
        // MARY is limited to her login org unless she holds ALLORG
        List<CriteriaItem> mandatory = gldtl.getMandatoryCriteriaItems();
        // Without ALLORG, the first mandatory criterion is on the org field.
        assertEquals("orgId", mandatory.get(0).getFieldName());
        CompoundView view = (CompoundView) gldtl.getApplicationView();
        view.search();
        view.selectRow(view.getRootBlock(), 0);
        Dialogs dialogs = new Dialogs();
        Dialogs.findAction(view, "GldtlView", "Edit").actionPerformed(null);
        // The dialog text is split on " | ", and only the first part, the message itself, is
        // compared.
        assertEquals("You have no privilege to edit general ledger lines.", dialogs.stop().get(0).split(" \\| ")[0]);
        LocalPersistence.getSharedConnection().createStatement().executeUpdate(
                "INSERT INTO EP_ROLE_PRIV (ROLE_ID, APP_CODE, PRIV_ID) VALUES ('CASHIER', 'GLDTL', 'ALLORG')");
        // After the role grant, the next call builds a different clause starting with EXISTS
        // without rebuilding the application, and the search returns all four lines.
        assertTrue(gldtl.getMandatoryCriteriaItems().get(0).getClause().startsWith("EXISTS"));
        view.search();
        assertEquals(4, view.getRows(view.getRootBlock()).size());

        EpbSharedObjects.setUserId("ADMIN");
        gldtl = new GLDTL();
        // The full-rights user gets no mandatory criteria.
        assertTrue(gldtl.getMandatoryCriteriaItems().isEmpty());
        view = (CompoundView) gldtl.getApplicationView();
        view.search();
        view.selectRow(view.getRootBlock(), 0);
        // The answerer fills the edit dialog. A remark holding ^ must be refused with the dialog
        // kept open, and then valid values are entered and confirmed.
        dialogs = new Dialogs(dialog -> {
            JTextField remark = (JTextField) Dialogs.find(dialog, "REMARK");
            if (remark != null) {
                // a ^ would split the server's parameters and could name another line's REC_KEY
                remark.setText("checked^REC_KEY^=^6102");
                ((AbstractButton) Dialogs.find(dialog, "ok")).doClick();
                // The dialog is still showing, so the first remark was rejected and nothing was
                // sent.
                assertTrue(dialog.isShowing());
                remark.setText("checked by audit");
                ((JTextField) Dialogs.find(dialog, "SRC_AMT")).setText("480.5");
                ((JCheckBox) Dialogs.find(dialog, "BLOCK_FLG")).setSelected(true);
                ((AbstractButton) Dialogs.find(dialog, "ok")).doClick();
            }
        });
        Dialogs.findAction(view, "GldtlView", "Edit").actionPerformed(null);
        List<String> texts = dialogs.stop();
        // The last recorded text is checked, because other messages may come before the
        // confirmation.
        assertTrue(texts.get(texts.size() - 1).startsWith("The general ledger line has been updated."));
        // The stored row is joined with '|' in SQL, so remark, block flag, blocking user and
        // amount are compared in one step.
        assertEquals("checked by audit|Y|ADMIN|480.5", query("SELECT REMARK || '|' || BLOCK_FLG || '|' || BLOCK_USER_ID || '|' || SRC_AMT"
                + " FROM GLDTL WHERE REC_KEY = 6101"));
        // The block date is set to the current day.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), query("SELECT TO_CHAR(BLOCK_DATE, 'YYYY-MM-DD') FROM GLDTL WHERE REC_KEY = 6101"));
        // The shown row is refreshed as well, without a new search.
        GldtlView shown = (GldtlView) view.getRows(view.getRootBlock()).get(0);
        assertEquals("checked by audit", shown.getRemark());
        assertEquals(Character.valueOf('Y'), shown.getBlockFlg());
    }

    @Test
    public void exportsTheLinesOfTheDateRangeForSunSystem() throws Throwable {
        EpbSharedObjects.setUserId("ADMIN");
        GLDTL gldtl = new GLDTL();
        CompoundView view = (CompoundView) gldtl.getApplicationView();
        // The range runs from ten days before the business date up to that date, given as a
        // BETWEEN criterion with two values.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(BusinessUtility.today());
        calendar.add(Calendar.DATE, -10);
        Set<CriteriaItem> criteriaItems = new HashSet<>();
        CriteriaItem docDate = new CriteriaItem("docDate", Date.class);
        docDate.setKeyWord(" BETWEEN ");
        docDate.addValue(calendar.getTime());
        docDate.addValue(BusinessUtility.today());
        criteriaItems.add(docDate);
        EnquiryViewBuilder.setPreloadedCriteriaItems(view, criteriaItems);
        final File file = new File(Files.createTempDirectory("gldtl").toFile(), "GLDTL.TXT");
        // The answerer sets the target file in the file chooser and approves it. Dialogs without a
        // chooser are left alone.
        Dialogs dialogs = new Dialogs(dialog -> {
            JFileChooser fileChooser = (JFileChooser) findFileChooser(dialog);
            if (fileChooser != null) {
                fileChooser.setSelectedFile(file);
                fileChooser.approveSelection();
            }
        });
        Dialogs.findAction(view, "GldtlView", "Export for Sun System").actionPerformed(null);
        // The outcome message is the second recorded text.
        assertTrue(dialogs.stop().get(1).startsWith("Done."));
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // Splitting on CRLF drops the trailing empty part, so the count equals the number of
        // records.
        String[] lines = text.split("\r\n");
        // six lines of the range, the budget line left out; every line ends with CRLF
        assertEquals(6, lines.length);
        assertTrue(text.endsWith("\r\n"));
        // The period part of each record is the year, a literal 0 and the two-digit month of the
        // range start. For example, month 3 of year Y gives Y, then 0, then 03, followed by the
        // full day.
        String day = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
        assertEquals("6200           " + new SimpleDateFormat("yyyy'0'MM").format(calendar.getTime()) + day
                + "  M000000000000030000DJV   JV00001        Taxi to supplier         ", lines[0]);
        // The second record has the same amount digits followed by C where the first record has D.
        assertTrue(lines[1].startsWith("2100") && lines[1].contains("000000000000030000CJV"));

        // a folder that is gone: the failure is shown instead of the done message
        final File gone = new File(new File(file.getParentFile(), "gone"), "GLDTL.TXT");
        // The parent folder does not exist, so writing fails. The shown failure names the path,
        // and it replaces the done message.
        dialogs = new Dialogs(dialog -> {
            JFileChooser fileChooser = (JFileChooser) findFileChooser(dialog);
            if (fileChooser != null) {
                fileChooser.setSelectedFile(gone);
                fileChooser.approveSelection();
            }
        });
        Dialogs.findAction(view, "GldtlView", "Export for Sun System").actionPerformed(null);
        String shown = dialogs.stop().get(1);
        assertTrue(shown, shown.contains("gone"));
    }

    /**
     * Depth-first search for the first file chooser in a dialog. It returns null when there is
     * none, which makes the answerers ignore other dialogs.
     */
    private static java.awt.Component findFileChooser(java.awt.Container container) {
        for (java.awt.Component component : container.getComponents()) {
            if (component instanceof JFileChooser) {
                return component;
            }
            if (component instanceof java.awt.Container) {
                java.awt.Component found = findFileChooser((java.awt.Container) component);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * A balance row of another application that asks for the lines of its account and period.
     */
    public static class AccountPeriod {

        /**
         * Org and account start at 01 and 1100. Each test sets the year and the period.
         */
        private String orgId = "01";
        private String accId = "1100";
        private Short fyear;
        private Short fperiod;

        public String getOrgId() {
            return orgId;
        }

        public void setOrgId(String orgId) {
            this.orgId = orgId;
        }

        public String getAccId() {
            return accId;
        }

        public void setAccId(String accId) {
            this.accId = accId;
        }

        public Short getFyear() {
            return fyear;
        }

        public void setFyear(Short fyear) {
            this.fyear = fyear;
        }

        public Short getFperiod() {
            return fperiod;
        }

        public void setFperiod(Short fperiod) {
            this.fperiod = fperiod;
        }
    }

    @Test
    public void goesToTheLinesOfAnAccountInAPeriod() {
        EpbSharedObjects.setUserId("ADMIN");
        GLDTL gldtl = new GLDTL();
        CompoundView view = (CompoundView) gldtl.getApplicationView();
        Calendar calendar = Calendar.getInstance();
        AccountPeriod accountPeriod = new AccountPeriod();
        // Uses the current year and month. One is added because Calendar months count from 0, so
        // March gives 3.
        accountPeriod.setFyear((short) calendar.get(Calendar.YEAR));
        accountPeriod.setFperiod((short) (calendar.get(Calendar.MONTH) + 1));
        // The balance row is passed as the fifth argument, with the other four null, so the
        // account and period come from the bean.
        gldtl.action(new GotoEnquiryActionValueContext(null, null, null, null, accountPeriod));
        List<Object> rows = view.getRows(view.getRootBlock());
        assertEquals(1, rows.size());
        assertEquals(new BigDecimal(6102), ((GldtlView) rows.get(0)).getRecKey());
        // Moves the jump to account 2100 with a period number the data does not hold.
        accountPeriod.setAccId("2100");
        accountPeriod.setFperiod((short) 13);
        gldtl.action(new GotoEnquiryActionValueContext(null, null, null, null, accountPeriod));
        // no such period: no date limit
        assertEquals(1, view.getRows(view.getRootBlock()).size());
    }

    @Test
    public void goesToThePeriodOfTheBeansOrg() throws Exception {
        EpbSharedObjects.setUserId("ADMIN");
        // org 02's year opens in July of the calendar year before
        LocalPersistence.getSharedConnection().createStatement().executeUpdate("INSERT INTO FPERIOD (REC_KEY, ORG_ID, FYEAR, FPERIOD,"
                + " START_DATE, END_DATE) VALUES (6091, '02', EXTRACT(YEAR FROM CURRENT_DATE), 1, DATEADD(MONTH, -6, DATE_TRUNC('YEAR', CURRENT_DATE)),"
                + " DATEADD(DAY, -1, DATEADD(MONTH, -5, DATE_TRUNC('YEAR', CURRENT_DATE))))");
        // The line date is six months before the start of the current year plus 14 days. That
        // gives the fifteenth of July of the previous year, inside the July period inserted above.
        LocalPersistence.getSharedConnection().createStatement().executeUpdate("INSERT INTO GLDTL (REC_KEY, DOC_DATE, ACC_ID, BUDGET_FLG,"
                + " ORG_ID) VALUES (6108, DATEADD(DAY, 14, DATEADD(MONTH, -6, DATE_TRUNC('YEAR', CURRENT_DATE))), '1100', 'N', '02')");
        GLDTL gldtl = new GLDTL();
        CompoundView view = (CompoundView) gldtl.getApplicationView();
        AccountPeriod accountPeriod = new AccountPeriod();
        accountPeriod.setOrgId("02");
        accountPeriod.setFyear((short) Calendar.getInstance().get(Calendar.YEAR));
        accountPeriod.setFperiod((short) 1);
        gldtl.action(new GotoEnquiryActionValueContext(null, null, null, null, accountPeriod));
        assertEquals(1, view.getRows(view.getRootBlock()).size());
    }
}
