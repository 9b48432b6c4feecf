/*
 * Runs a report launch for one selected row: it reads the row's report code, name and org id,
 * loads that report's parameter rows in sequence order, and shows a criteria dialog built from
 * them. Only when the dialog comes back with CANCELLED set to "N" does it go on. It then builds an
 * XML file under Excel_Report, two levels above the launch path, holding a HEAD block of session,
 * user, organisation and location data and one PARAMETER per returned criteria item. The file is
 * written and closed before the desktop is asked to open the spreadsheet template in the same
 * folder. Failures end the action through a log entry or a message dialog, never by throwing.
 */
package com.solrolin.app.firpt;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.SingleSelectAction;
import com.bririren.framework.View;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.StyleConvertor;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.pst.entity.ExcelFinanceParam;
import com.solrolin.app.firpt.criterialModel.CriteriaItem;
import com.solrolin.app.firpt.criterialModel.CriterialView;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.Desktop;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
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
 * Single-selection action whose act method receives the selected bean; the name shown in the UI
 * comes from the bundle key set in postInit.
 */
public class OpenReport64Action extends SingleSelectAction {

    private static final Log LOG = LogFactory.getLog(OpenReport64Action.class);
    /**
     * The three bean property names below are read reflectively through BeanUtils in act, so the
     * bean must expose readable properties with exactly these names.
     */
    private static final String PROPERTY_REPORT_CODE = "reportCode";
    private static final String PROPERTY_REPORT_NAME = "reportName";
    private static final String PROPERTY_ORG_ID = "orgId";
    /**
     * Supplies the action name and the text of every message dialog; instance field initialisers
     * run after super returns, so the bundle is ready when the constructor calls postInit.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("firpt", BundleControl.getAppBundleControl());
    /**
     * Formats Date criteria values as year-month-day with no time part; this instance is shared by
     * all instances of the class.
     */
    private static final SimpleDateFormat YYYYMMDDDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * postInit must run after super so that putValue acts on a fully built action.
     */
    public OpenReport64Action(View compoundView, Block block) {
        super(compoundView, block);
        this.postInit();
    }

    @Override
    public void act(Object bean) {
        try {
            // A null bean ends the action before any lookup, dialog or file work.
            if (bean == null) {
                return;
            }
            ApplicationHome applicationHome = super.getApplicationHome();
            // The application home provides the user, org and location written into HEAD and is
            // the owner passed to the criteria dialog, so nothing can proceed without it.
            if (applicationHome == null) {
                return;
            }

            String reportCode;
            String reportName;
            String orgId;

            // BeanUtils returns each property as a String; any failure, such as a bean lacking one
            // of the properties, is logged and the action stops before the database is queried.
            try {
                reportCode = BeanUtils.getProperty(bean, PROPERTY_REPORT_CODE);
                reportName = BeanUtils.getProperty(bean, PROPERTY_REPORT_NAME);
                orgId = BeanUtils.getProperty(bean, PROPERTY_ORG_ID);
            } catch (Exception ex) {
                LOG.error("error getting properties", ex);
                return;
            }

            // Parameter rows for this report and organisation in PARAM_SEQUENCE order; this one
            // list drives the dialog and is searched again later for parameter titles.
            List<Object> entities = LocalPersistence.getResultList(ExcelFinanceParam.class,
                                        "SELECT * FROM EXCEL_FINANCE_PARAM WHERE REPORT_CODE = ? AND ORG_ID = ? ORDER BY PARAM_SEQUENCE ASC",
                                        new Object[]{reportCode, orgId});
            List<ExcelFinanceParam> excelFinanceParamList = new ArrayList<ExcelFinanceParam>();
            // Copies into a typed list; a row of another type would throw ClassCastException,
            // which only the outer catch handles.
            for (Object entity : entities) {
                excelFinanceParamList.add((ExcelFinanceParam) entity);
            }
            Map<String, Object> returnMap = CriterialView.showDialog(applicationHome, excelFinanceParamList);
            // An empty map ends the action with no file written.
            if (returnMap.isEmpty()) {
                return;
            }

            // Only an explicit "N" continues; a missing CANCELLED key or any other value counts as
            // cancelled.
            if (!"N".equals(returnMap.get("CANCELLED"))) {
                return;
            }


            File parameterFile = null;
            File template = null;

            try {
                // Example: a launch path of /x/a/b/app has grandparent /x/a, giving
                // /x/a/Excel_Report/EXCEL_REPORT64.XML; a missing parent makes getParentFile
                // return null, and the resulting exception lands in the catch below.
                File applicationLaunchPath = EpbSharedObjects.getApplicationLaunchPath();
                String parameterFilePath = applicationLaunchPath.getParentFile().getParentFile().getAbsolutePath() + File.separator + "Excel_Report" + File.separator + "EXCEL_REPORT64.XML";

                // The file need not exist yet; it is created or overwritten when the XML is
                // written.
                parameterFile = new File(parameterFilePath);

            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, this.bundle.getString("MESSAGE_LOCATE_FAILED"), (String) this.getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            try {
                File applicationLaunchPath = EpbSharedObjects.getApplicationLaunchPath();
                String templatePath = applicationLaunchPath.getParentFile().getParentFile().getAbsolutePath() + File.separator + "Excel_Report" + File.separator + "epb_Excel64.xlt";

                template = new File(templatePath);

                // Throwing into its own catch sends a missing template down the same message path
                // as any failure to build the path.
                if (!template.exists()) {
                    throw new RuntimeException();
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(null, this.bundle.getString("MESSAGE_NO_TEMPLATE"), (String) this.getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);
                return;
            }

            // Builds the tree EXCEL_REPORT > PARAM > HEAD; each item(0) call returns the child
            // just appended, because each parent had no children before.
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();

            document.appendChild(document.createElement("EXCEL_REPORT"));

            Element element = (Element) document.getChildNodes().item(0);

            element.appendChild(document.createElement("PARAM"));
            Element paramElement = (Element) element.getChildNodes().item(0);

            paramElement.appendChild(document.createElement("HEAD"));
            Element headElement = (Element) paramElement.getChildNodes().item(0);

            String text;
            Element innerElement;

            text = EpbSharedObjects.getDbId();
            innerElement = document.createElement("DB_ID");
            innerElement.appendChild(document.createTextNode(text));
            headElement.appendChild(innerElement);

            text = EpbSharedObjects.getHomeName();
            innerElement = document.createElement("HOME_NAME");
            innerElement.appendChild(document.createTextNode(text));
            headElement.appendChild(innerElement);

            text = EpbSharedObjects.getTransferWsdl();
            innerElement = document.createElement("TRANS_URL");
            innerElement.appendChild(document.createTextNode(text));
            headElement.appendChild(innerElement);

            // A null or empty setting is replaced by the literal text FTP_URL, so the element
            // never holds an empty value.
            String ftpServer = BusinessUtility.getSetting("EPBEXCELURL");
            text = ftpServer;

            innerElement = document.createElement("FTP_URL");
            innerElement.appendChild(document.createTextNode(text == null || text.length() == 0 ? "FTP_URL" : text));
            headElement.appendChild(innerElement);

            text = applicationHome.getUserId();
            innerElement = document.createElement("USER_ID");
            innerElement.appendChild(document.createTextNode(text));
            headElement.appendChild(innerElement);

            text = EpbCommonQueryUtility.getUserName(applicationHome.getUserId());
            innerElement = document.createElement("USER_NAME");
            innerElement.appendChild(document.createTextNode(text));
            headElement.appendChild(innerElement);

            text = applicationHome.getOrgId();
            innerElement = document.createElement("ORG_ID");
            innerElement.appendChild(document.createTextNode(text));
            headElement.appendChild(innerElement);

            text = EpbCommonQueryUtility.getOrgName(applicationHome.getOrgId());
            innerElement = document.createElement("ORG_NAME");
            innerElement.appendChild(document.createTextNode(text));
            headElement.appendChild(innerElement);

            text = applicationHome.getLocId();
            innerElement = document.createElement("LOC_ID");
            innerElement.appendChild(document.createTextNode(text));
            headElement.appendChild(innerElement);

            text = EpbCommonQueryUtility.getLocName(applicationHome.getLocId());
            innerElement = document.createElement("LOC_NAME");
            innerElement.appendChild(document.createTextNode(text));
            headElement.appendChild(innerElement);

            // INVOKE_TYPE is the fixed value "1" on this path.
            text = "1";
            innerElement = document.createElement("INVOKE_TYPE");
            innerElement.appendChild(document.createTextNode(text));
            headElement.appendChild(innerElement);

            text = reportCode;
            innerElement = document.createElement("REPORT_CODE");
            innerElement.appendChild(document.createTextNode(text));
            headElement.appendChild(innerElement);

            text = reportName;
            innerElement = document.createElement("REPORT_NAME");
            innerElement.appendChild(document.createTextNode(text));
            headElement.appendChild(innerElement);

            // A separate local format is used here because this stamp includes the time to the
            // second.
            SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            text = timeStampFormat.format(new Date());
            innerElement = document.createElement("TIME_STAMP");
            innerElement.appendChild(document.createTextNode(text));
            headElement.appendChild(innerElement);

            // One level above the Excel_Report folder: with launch path /x/a/b/app, Excel_Report
            // sits in /x/a and EPB_PATH is /x.
            text = EpbSharedObjects.getApplicationLaunchPath().getParentFile().getParentFile().getParentFile().getPath();
            innerElement = document.createElement("EPB_PATH");
            innerElement.appendChild(document.createTextNode(text));
            headElement.appendChild(innerElement);

            // PARAMETERS is a sibling of HEAD under PARAM.
            Element parametersElement = document.createElement("PARAMETERS");
            paramElement.appendChild(parametersElement);

            // The LIST entry must be a list of CriteriaItem; one PARAMETER is emitted per item, in
            // list order.
            List<CriteriaItem> mandatoryCriteriaItems = (ArrayList<CriteriaItem>) returnMap.get("LIST");
            for (CriteriaItem criteriaItem : mandatoryCriteriaItems) {
                String value;
                // A null value becomes an empty string, a Date uses the shared year-month-day
                // format, and anything else uses its string form.
                if (criteriaItem.getValue() == null) {
                    value = "";
                } else if (criteriaItem.getValue() instanceof Date) {
                    value = YYYYMMDDDateFormat.format((Date) criteriaItem.getValue());
                } else {
                    value = criteriaItem.getValue() + "";
                }

                // The field name is converted to database style and matched against the loaded
                // param codes; the first match supplies the title, and with no match the title
                // falls back to the column name itself.
                String columnName = StyleConvertor.toDatabaseStyle(criteriaItem.getFieldName());
                String columnTitle = columnName;
                for (ExcelFinanceParam excelFinanceParam : excelFinanceParamList) {
                    if (columnName.equals(excelFinanceParam.getParamCode())) {
                        columnTitle = excelFinanceParam.getParamTitle();
                        break;
                    }
                }

                Element parameterElement = document.createElement("PARAMETER");
                parametersElement.appendChild(parameterElement);

                Element titleElement = document.createElement("PARAM_TITLE");
                titleElement.appendChild(document.createTextNode(columnTitle));
                parameterElement.appendChild(titleElement);

                Element codeElement = document.createElement("PARAM_CODE");
                codeElement.appendChild(document.createTextNode(columnName));
                parameterElement.appendChild(codeElement);

                Element valueElement = document.createElement("PARAM_VALUE");
                valueElement.appendChild(document.createTextNode(value));
                parameterElement.appendChild(valueElement);
            }

            // The default transformer copies the DOM unchanged; the writer encodes in UTF-8 and
            // the stream opened with append false replaces any earlier content.
            DOMSource source = new DOMSource(document);
            Transformer transformer = TransformerFactory.newInstance().newTransformer();

            OutputStream outputStream = new FileOutputStream(parameterFile, false);
            OutputStreamWriter oStreamWriter = new OutputStreamWriter(outputStream, "UTF-8");
            StreamResult streamResult = new StreamResult(oStreamWriter);

            // These checks only log and do not stop the write.
            if (transformer == null) {
                LOG.info("transformer is empty");
            }
            if (source == null) {
                LOG.info("source is empty");
            }
            if (streamResult == null) {
                LOG.info("streamResult is empty");
            }

            // The finally block closes the writer and its underlying stream even when transform
            // fails; the exception still reaches the outer catch.
            try {
                transformer.transform(source, streamResult);
            } finally {
                streamResult.getWriter().close();
            }

            // The template is handed to whatever application the desktop associates with it;
            // without OPEN support the user gets a message instead, and the XML file has already
            // been written.
            if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
                Desktop.getDesktop().open(template);
            } else {
                JOptionPane.showMessageDialog(null, this.bundle.getString("MESSAGE_NO_SUPPORT"), (String) this.getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);
            }
        } catch (Exception ex) {
            // Any other failure, including errors from the DOM, database or desktop calls, is only
            // logged and the user sees no dialog.
            LOG.error("error opening report", ex);
        }
    }

    /**
     * Sets the action's display name from the bundle key ACTION_OPEN_REPORT64.
     */
    private void postInit() {
        /*
         * Set the value of the NAME property of the action, which will be used
         * by UI components like menu item, button and so on.
         */
        this.putValue(Action.NAME, this.bundle.getString("ACTION_OPEN_REPORT64"));
    }
}
