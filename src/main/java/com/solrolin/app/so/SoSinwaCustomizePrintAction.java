/*
 * Prints each selected sales order on its department's printer through a JasperReports print
 * exporter. act builds a record-key list from the selected SomasView beans and reloads the Somas
 * rows. For each row it looks up the printer in EP_DEPT, pulls a filled JasperPrint through the
 * remote function call, sends it to a matching print service without dialogs and updates the print
 * flag. Rows without a department or printer are skipped, while a missing report or print service
 * stops the loop.
 */
package com.solrolin.app.so;

import com.bririren.beans.SomasView;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.MultiSelectAction;
import com.bririren.framework.View;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.EpDept;
import com.bririren.pst.entity.Somas;
import com.bririren.rfc.EPBRemoteFunctionCall;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.print.PrinterJob;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.print.PrintService;
import javax.swing.Action;
import javax.swing.JOptionPane;

import net.sf.jasperreports.engine.JRAbstractExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporter;
import net.sf.jasperreports.engine.export.JRPrintServiceExporterParameter;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SoSinwaCustomizePrintAction extends MultiSelectAction {

    private final ResourceBundle bundle = ResourceBundle.getBundle("so", BundleControl.getAppBundleControl());
    private static final Log LOG = LogFactory.getLog(SoSinwaCustomizePrintAction.class);
    private static final String PROPERTY_REC_KEY = "recKey";
    private static final String EMPTY = "";
    private static final String COMMA = ",";

    private static final String REPORT_SUFFIX_PDF = ".pdf";
    private static final String TMPDIR_PROPERTY = "java.io.tmpdir";

    /**
     * Creates a new instance of SoSinwaCustomizePrintAction
     */
    public SoSinwaCustomizePrintAction(View compoundView, Block blockAnnotation) {
        super(compoundView, blockAnnotation, null);
        postInit();
    }

    @Override
    public void act(List<Object> beans) {
        try {
            // A null list returns without any message, while an empty selection shows a reminder.
            if (beans == null) {
                return;
            }

            ApplicationHome applicationHome = super.getApplicationHome();
            if (applicationHome == null) {
                return;
            }

            if (beans.isEmpty()) {
                JOptionPane.showMessageDialog(null, bundle.getString("MESSAGE_REMIND_SELECTION"), (String) getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // The report code comes from the LABELREPFILE setting and is used both to pull the
            // report and to update the print flag.
            String reportFileName = BusinessUtility.getAppSetting(applicationHome, "LABELREPFILE");
            int index = 0;
            String recKeyClause = "REC_KEY IN (";
            // Record keys are appended as raw text, so three selected rows give REC_KEY IN
            // (k1,k2,k3); the location and document ID ordering decides the print order.
            for (int i = 0; i < beans.size(); i++) {
                if (i == 0) {
                    recKeyClause += ((SomasView) beans.get(i)).getRecKey();
                } else {
                    recKeyClause += "," + ((SomasView) beans.get(i)).getRecKey();
                }
            }
            recKeyClause += ")";
            String sql = "SELECT * FROM SOMAS WHERE " + recKeyClause + " ORDER BY LOC_ID, DOC_ID ASC";
            LOG.info("SQL:" + sql);
            List<Object> list = EPBRemoteFunctionCall.pullEntities(sql, new Object[0], Somas.class);
            for (Object entity : list) {
                LOG.info("prepare to print docID:" + ((Somas) entity).getDocId());
                // Each listed row is read again by its record key, and the department check uses
                // that fresh row.
                List<Object> entities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM SOMAS WHERE REC_KEY = ?",
                        new Object[]{((Somas) entity).getRecKey()},
                        Somas.class);
                if (entities.isEmpty()) {
                    LOG.info("deptId is empty, continue");
                    continue;
                }
                String deptId = ((Somas) entities.get(0)).getDeptId();
                if (deptId == null || deptId.length() == 0) {
                    LOG.info("deptId is empty, continue");
                    continue;
                }
                // The printer name is the remark of the EP_DEPT row for the listed row's
                // department in the current organisation.
                String printerName = getDeptPrinter(((Somas) entity).getDeptId(), applicationHome.getOrgId());
                if (printerName == null || "".equals(printerName)) {
                    LOG.info("printerName is empty, continue");
                    continue;
                }
                // index counts only documents that reach this point, so if the second of three is
                // skipped the other two get print types 1 and 2; the value is passed on as the
                // locId argument of the remote report call.
                index++;
                String printType = index + "";
                List<Object> printBeans = new ArrayList<Object>();
                printBeans.add(entity);
                Object printedObject = fillReportAndGetPrintedObject(reportFileName, reportFileName + "" + ((Somas) entity).getDocId(), printType, printBeans);
                // A missing report ends the whole run, so later documents are not printed and the
                // done message is not shown.
                if (printedObject == null) {
                    LOG.info("printedObject is empty, early return");
                    return;
                }
                List<Object> keyList = new ArrayList<Object>();
                keyList.add(BeanUtils.getProperty(entity, PROPERTY_REC_KEY));
                LOG.info("******printerName:" + printerName + ",deptId:" + deptId);
                PrintService[] pss = PrinterJob.lookupPrintServices();
                PrintService ps = null;
                // A printer whose name contains printerName wins; otherwise the pdfFactory printer is the fallback
                for (int i = 0; i < pss.length; i++) {
                    // Matching uses indexOf, so any service whose name contains printerName
                    // qualifies, and only such a match breaks the loop; the pdfFactory fallback is
                    // kept while the search goes on.
                    if (pss[i].getName().indexOf(printerName) == -1) {
                        String printServiceName = pss[i].toString();
                        if (printServiceName.equalsIgnoreCase("Win32 Printer : pdfFactory Pro")) {
                            ps = pss[i];
                        }
                    } else {
                        ps = pss[i];
                        break;
                    }
                }
                // With neither a name match nor the fallback, the run ends without printing this
                // or any later document.
                if (ps == null) {
                    LOG.info("printerName does not exists, early return");
                    return;
                }
                // Page and print dialogs are both turned off so the report goes straight to the
                // chosen service.
                JRAbstractExporter je = new JRPrintServiceExporter();
                je.setParameter(JRExporterParameter.JASPER_PRINT, (JasperPrint) printedObject);
                je.setParameter(JRExporterParameter.CHARACTER_ENCODING, "UTF-8");
                je.setParameter(JRPrintServiceExporterParameter.PRINT_SERVICE, ps);
                je.setParameter(JRPrintServiceExporterParameter.DISPLAY_PAGE_DIALOG, Boolean.FALSE);
                je.setParameter(JRPrintServiceExporterParameter.DISPLAY_PRINT_DIALOG, Boolean.FALSE);
                je.exportReport();
                // The print flag is updated once per document, with a key list holding only this
                // record key, and only after exportReport returns.
                EPBRemoteFunctionCall.updatePrintFlg(super.getApplicationHome().getCharset(), EpbSharedObjects.getSiteNum(), super.getApplicationHome().getAppCode(), super.getApplicationHome().getUserId(), reportFileName, keyList);
            }
            JOptionPane.showMessageDialog(null, bundle.getString("MESSAGE_DONE"), (String) getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);
        } catch (Throwable e) {
            LOG.error("error exporting", e);
        }
    }

    /**
     * Returns an empty string when the department has no row for the organisation; otherwise it
     * returns the first row's remark.
     */
    private String getDeptPrinter(String deptId, String orgId) {
        List<Object> entities = LocalPersistence.getResultList(EpDept.class, "SELECT * FROM EP_DEPT WHERE DEPT_ID = ? AND ORG_ID = ?", new Object[]{deptId, orgId});
        return entities.isEmpty() ? "" : ((EpDept) entities.get(0)).getRemark();
    }

    /**
     * Returns the JasperPrint from pullJasperPrint, or null when that returns null or anything
     * throws.
     */
    private Object fillReportAndGetPrintedObject(String reportCode, String reportName, String printType, List<Object> documentBeans) {
        try {
            String suggestedReportName = reportName;
            File tempReportFile = getTempReportFile(suggestedReportName, REPORT_SUFFIX_PDF);
            JRPdfExporter exporter = new JRPdfExporter();

            JasperPrint jasperPrint = pullJasperPrint(reportCode, printType, documentBeans);
            if (jasperPrint != null) {
                return jasperPrint;
            }
            return null;
        } catch (Throwable throwable) {
            LOG.error("error filling report", throwable);
            return null;
        }
    }

    /**
     * Names the file reportName plus suffix inside java.io.tmpdir and marks it for deletion when
     * the JVM exits; the file itself is not created here.
     */
    private File getTempReportFile(String reportName, String suffix) {
        String tempReportFileName = reportName + suffix;
        final File tmpdir = new File(System.getProperty(TMPDIR_PROPERTY));
        final File tempReportFile = new File(tmpdir, tempReportFileName);
        tempReportFile.deleteOnExit();
        return tempReportFile;
    }

    /**
     * Record keys are read as strings through BeanUtils, one per bean in list order; printType is
     * sent in the locId position, and any error yields null.
     */
    private JasperPrint pullJasperPrint(String reportCode, String printType, List<Object> documentBeans) {
        try {
            final String charset = super.getApplicationHome().getCharset();
            final String appCode = super.getApplicationHome().getAppCode();
            final String userId = super.getApplicationHome().getUserId();
            final String orgId = super.getApplicationHome().getOrgId();
            final String locId = printType;
            final String[] documentRecKeys = new String[documentBeans.size()];
            for (int i = 0; i < documentBeans.size(); i++) {
                documentRecKeys[i] = BeanUtils.getProperty(documentBeans.get(i), PROPERTY_REC_KEY);
            }
            return EPBRemoteFunctionCall.pullJasperPrint(charset, appCode, orgId, locId, userId, reportCode, documentRecKeys);
        } catch (Throwable throwable) {
            LOG.error("error pulling jasper print", throwable);
            return null;
        }
    }

    /**
     * Sets the action's display name from the so bundle.
     */
    private void postInit() {
        putValue(Action.NAME, bundle.getString("ACTION_SINWA_CUSTOMIZE_PRINT"));
    }
}
