/*
 * Launches a spreadsheet report for one selected row without asking for criteria: it reads the
 * row's report code and name, writes EXCEL_REPORT.XML under Excel_Report two levels above the
 * launch path, then asks the desktop to open the epb_Excel.xlt template from the same folder. The
 * XML holds only a HEAD block of session, user, organisation, location and report data; there is
 * no PARAMETERS block and no EPB_PATH. FTP_URL here comes from the FTP_SERVER setting with
 * FTP_FILE replaced by EXCEL_REPORT. The file is written and closed before the template is opened,
 * and failures end the action through a log entry or a message dialog.
 */
package com.solrolin.app.firpt;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.SingleSelectAction;
import com.bririren.framework.View;
import com.bririren.persistence.utl.BusinessUtility;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Single-selection action whose act method receives the selected bean and whose UI name is set in
 * postInit.
 */
public class OpenReportAction extends SingleSelectAction {

    private static final Log LOG = LogFactory.getLog(OpenReportAction.class);
    /**
     * Both property names are read through BeanUtils, so the bean must expose readable reportCode
     * and reportName properties.
     */
    private static final String PROPERTY_REPORT_CODE = "reportCode";
    private static final String PROPERTY_REPORT_NAME = "reportName";
    /**
     * Supplies the action name and all message dialog text; it is initialised before the
     * constructor body calls postInit.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("firpt", BundleControl.getAppBundleControl());

    /**
     * Creates a new OpenReportAction object.
     */
    public OpenReportAction(View compoundView, Block block) {
        // postInit runs after super so putValue acts on a fully built action.
        super(compoundView, block);
        this.postInit();
    }

    @Override
    public void act(Object bean) {
        try {

            // A null bean or missing application home ends the action silently.
            if (bean == null) {
                return;
            }
            ApplicationHome applicationHome = super.getApplicationHome();
            if (applicationHome == null) {
                return;
            }

            String reportCode;
            String reportName;

            // Any failure reading the properties is logged and the action stops before any file
            // work.
            try {
                reportCode = BeanUtils.getProperty(bean, PROPERTY_REPORT_CODE);
                reportName = BeanUtils.getProperty(bean, PROPERTY_REPORT_NAME);
            } catch (Exception ex) {
                LOG.error("error getting properties", ex);
                return;
            }

            File parameterFile = null;
            File template = null;

            try {
                File applicationLaunchPath = EpbSharedObjects.getApplicationLaunchPath();
                // Example: launch path /x/a/b/app gives /x/a/Excel_Report/EXCEL_REPORT.XML; the
                // file is created or overwritten later and its existence is not checked here.
                String parameterFilePath = applicationLaunchPath.getParentFile().getParentFile().getAbsolutePath() + File.separator + "Excel_Report" + File.separator + "EXCEL_REPORT.XML";

                parameterFile = new File(parameterFilePath);

            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, this.bundle.getString("MESSAGE_LOCATE_FAILED"), (String) this.getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            try {
                File applicationLaunchPath = EpbSharedObjects.getApplicationLaunchPath();
                String templatePath = applicationLaunchPath.getParentFile().getParentFile().getAbsolutePath() + File.separator + "Excel_Report" + File.separator + "epb_Excel.xlt";

                template = new File(templatePath);

                // A missing template is thrown into its own catch so it shares the message shown
                // for path failures.
                if (!template.exists()) {
                    throw new RuntimeException();
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, this.bundle.getString("MESSAGE_NO_TEMPLATE"), (String) this.getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // Builds EXCEL_REPORT > PARAM > HEAD; each item(0) returns the child just appended.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

            document.appendChild(document.createElement("EXCEL_REPORT"));

            Element element = (Element) document.getChildNodes().item(0);

            element.appendChild(document.createElement("PARAM"));
            // element is reassigned down the tree, so from here on it is HEAD and every later
            // append goes into HEAD.
            element = (Element) element.getChildNodes().item(0);

            element.appendChild(document.createElement("HEAD"));
            element = (Element) element.getChildNodes().item(0);

            String text;
            Element innerElement;

            text = EpbSharedObjects.getDbId();
            innerElement = document.createElement("DB_ID");
            innerElement.appendChild(document.createTextNode(text));
            element.appendChild(innerElement);

            text = EpbSharedObjects.getHomeName();
            innerElement = document.createElement("HOME_NAME");
            innerElement.appendChild(document.createTextNode(text));
            element.appendChild(innerElement);

            text = EpbSharedObjects.getTransferWsdl();
            innerElement = document.createElement("TRANS_URL");
            innerElement.appendChild(document.createTextNode(text));
            element.appendChild(innerElement);


            // replaceAll treats FTP_FILE as a regular expression, but it has no special
            // characters, so every literal occurrence is replaced; a null setting makes this call
            // throw, which only the outer catch logs.
            String ftpServer = BusinessUtility.getSetting("FTP_SERVER");
            ftpServer = ftpServer.replaceAll("FTP_FILE", "EXCEL_REPORT");
            LOG.info("ftpServer:"+ftpServer);

            text = ftpServer;
            innerElement = document.createElement("FTP_URL");
            innerElement.appendChild(document.createTextNode(text));
            element.appendChild(innerElement);

            text = applicationHome.getUserId();
            innerElement = document.createElement("USER_ID");
            innerElement.appendChild(document.createTextNode(text));
            element.appendChild(innerElement);

            text = EpbCommonQueryUtility.getUserName(applicationHome.getUserId());
            innerElement = document.createElement("USER_NAME");
            innerElement.appendChild(document.createTextNode(text));
            element.appendChild(innerElement);

            text = applicationHome.getOrgId();
            innerElement = document.createElement("ORG_ID");
            innerElement.appendChild(document.createTextNode(text));
            element.appendChild(innerElement);

            text = EpbCommonQueryUtility.getOrgName(applicationHome.getOrgId());
            innerElement = document.createElement("ORG_NAME");
            innerElement.appendChild(document.createTextNode(text));
            element.appendChild(innerElement);

            text = applicationHome.getLocId();
            innerElement = document.createElement("LOC_ID");
            innerElement.appendChild(document.createTextNode(text));
            element.appendChild(innerElement);

            text = EpbCommonQueryUtility.getLocName(applicationHome.getLocId());
            innerElement = document.createElement("LOC_NAME");
            innerElement.appendChild(document.createTextNode(text));
            element.appendChild(innerElement);

            // INVOKE_TYPE is the fixed value "1".
            text = "1";
            innerElement = document.createElement("INVOKE_TYPE");
            innerElement.appendChild(document.createTextNode(text));
            element.appendChild(innerElement);

            text = reportCode;
            innerElement = document.createElement("REPORT_CODE");
            innerElement.appendChild(document.createTextNode(text));
            element.appendChild(innerElement);

            text = reportName;
            innerElement = document.createElement("REPORT_NAME");
            innerElement.appendChild(document.createTextNode(text));
            element.appendChild(innerElement);

            // Time stamp to the second, in local time.
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            text = timeStampFormat.format(new Date());
            innerElement = document.createElement("TIME_STAMP");
            innerElement.appendChild(document.createTextNode(text));
            element.appendChild(innerElement);


            // The default transformer copies the DOM unchanged into a UTF-8 writer; append false
            // replaces any earlier file content.
            DOMSource source = new DOMSource(document);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();

            OutputStream outputStream = new FileOutputStream(parameterFile, false);
            OutputStreamWriter oStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
            StreamResult streamResult = new StreamResult(oStreamWriter);

            // The finally block closes the writer and its stream even when transform fails, and
            // the exception still reaches the outer catch.
            try {
                transformer.transform(source, streamResult);
            } finally {
                streamResult.getWriter().close();
            }


            // Opens the template with the desktop's associated application; without OPEN support a
            // message is shown, and the XML file has already been written.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(template);
            } else {
                JOptionPane.showMessageDialog(null, this.bundle.getString("MESSAGE_NO_SUPPORT"), (String) this.getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception ex) {
            // Any other failure is logged only and the user sees no dialog.
            LOG.error("error opening report", ex);
        }
    }

    /**
     * Sets the action's display name from the bundle key OPEN_REPORT_FUNCTION.
     */
    private void postInit() {
        /*
         * Set the value of the NAME property of the action, which will be used
         * by UI components like menu item, button and so on.
         */
        this.putValue(Action.NAME, this.bundle.getString("OPEN_REPORT_FUNCTION"));
    }
}
