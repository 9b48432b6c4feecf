/*
 * Exports to a local text file the lines that a remote service prepares for the current user from
 * the date range in the view's criteria. When triggered, it takes the first and second dates of a
 * BETWEEN criterion and calls the common web service with codes SUNEXPORT and GLDTL. Only after
 * that call answers OK does it read GLDTL_EXPORT for the user, collecting LINE_TEXT in LINE_NO
 * order. It then asks for a target file, confirming any overwrite, and writes the lines joined
 * with CRLF. The static last directory is shared by every instance, so each save dialog opens
 * where the previous export was saved.
 */
package com.solrolin.app.gldtl;

import com.bririren.ap.ReturnValueManager;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.EnquiryViewBuilder;
import com.bririren.framework.MasterViewBuilder;
import com.bririren.framework.View;
import com.bririren.rfc.EPBRemoteFunctionCall;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbwsc.EpbWebServiceConsumer;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.sql.ResultSetMetaData;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.sql.RowSet;
import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportForSunSystemAction extends AbstractAction {

    /**
     * Supplies the action name and the completion message, both looked up by key.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("gldtl", BundleControl.getAppBundleControl());
    private static final Log LOG = LogFactory.getLog(ExportForSunSystemAction.class);
    /**
     * Static, so it is shared across all instances of this action; while null, the file chooser
     * opens in its default directory.
     */
    private static File lastSavingDirectory = null;

    /**
     * Message id that the web service must return for the export to continue; any other id is
     * logged and the export stops.
     */
    private final static String OK = "OK";
    private final ApplicationHome applicationHome;
    private final View enquiryView;

    /**
     * Field initializers run before this body, so the bundle is already loaded when postInit sets
     * the action name.
     */
    public ExportForSunSystemAction(View compoundView, Block block, ApplicationHome applicationHome) {
        this.enquiryView = compoundView;
        this.applicationHome = applicationHome;
        postInit();
    }

    /**
     * Most failure paths end with a log line and no dialog: no criteria, no date range, a failed
     * service call, a non-OK message or no row sets. Only a write error or success shows a dialog,
     * and any other throwable is caught by the outer catch and logged.
     */
    public void actionPerformed(ActionEvent ae) {
        try {
            Set<CriteriaItem> preloadedCriteriaItems;
            if (EnquiryViewBuilder.isEnquiryView(enquiryView)) {
                preloadedCriteriaItems = EnquiryViewBuilder.getCurrentCriteriaItems(enquiryView);
            } else if (MasterViewBuilder.isMasterView(enquiryView)) {
                preloadedCriteriaItems = MasterViewBuilder.getCurrentCriteriaItems(enquiryView);
            } else {
                preloadedCriteriaItems = null;
            }
            if (preloadedCriteriaItems.isEmpty()) {
                LOG.info("preloadedCriteriaItems is empty");
                return;
            }
            Date dateFrom = null;
            Date dateTo = null;
            for (CriteriaItem criteriaItem : preloadedCriteriaItems) {
                // Any BETWEEN criterion with exactly two Date values is taken as the date range;
                // others are skipped. If several match, the last one iterated wins, and the
                // set's iteration order decides which one that is.
                Object[] values = criteriaItem.getValuesCopy();
                if (" BETWEEN ".equals(criteriaItem.getKeyWord()) && 2 == values.length
                        && values[0] instanceof Date && values[1] instanceof Date) {
                    dateFrom = (Date) values[0];
                    dateTo = (Date) values[1];
                }
            }
            // The export needs a date range, so it stops when no BETWEEN criterion held two Date
            // values.
            if (null == dateFrom) {
                LOG.info("Date from is empty");
                return;
            }
            if (null == dateTo) {
                LOG.info("Date to is empty");
                return;
            }
            // Only the calendar day is kept; for example, a range from 5 March to 31 March of year
            // Y gives DATE_FROM^=^Y-03-05^DATE_TO^=^Y-03-31.
            String parameter = "DATE_FROM^=^" + new SimpleDateFormat("yyyy-MM-dd").format(dateFrom)
                    + "^DATE_TO^=^" + new SimpleDateFormat("yyyy-MM-dd").format(dateTo);
            LOG.info("parameter:" + parameter);
            // Passes the charset, the site, organisation, location and user ids from the shared
            // objects, and the parameter string; the remaining arguments are null.
            ReturnValueManager returnValueManager = new EpbWebServiceConsumer().consumeCommonWsInterface(applicationHome.getCharset(), "commonWsAction", "SUNEXPORT", "GLDTL", EpbSharedObjects.getSiteNum(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getLocId(), EpbSharedObjects.getUserId(), parameter, null, null, null, null, null, null, null, null,
                    null);
            // The service must both respond and give a positive response before its message id is
            // checked.
            if (!EpbWebServiceConsumer.isResponsive(returnValueManager) || !EpbWebServiceConsumer.isPositiveResponse(returnValueManager)) {
                LOG.info("Failed to call w/s, early return");
                return;
            }
            if (!OK.equals(returnValueManager.getMsgID())) {
                LOG.info(returnValueManager.getMsgID() + "," + returnValueManager.getMsg());
                return;
            }
            // single quotes are doubled so the user id cannot close the SQL literal
            String userId = applicationHome.getUserId();
            String sql = "SELECT * FROM GLDTL_EXPORT WHERE USER_ID = '" + (userId == null ? null : userId.replace("'", "''")) + "' ORDER BY LINE_NO ASC";
            List<String> lines = new ArrayList<String>();
            List<RowSet> rowSets = EPBRemoteFunctionCall.pullRowSet(sql);
            if (rowSets.isEmpty()) {
                LOG.info("rowSets is empty");
                return;
            }
            // The first row set's metadata is used for every row set, and the column label is
            // upper-cased so LINE_TEXT matches in any case. Lines keep the query's LINE_NO order
            // within each row set, and the row sets are read in list order.
            ResultSetMetaData rsmd = rowSets.get(0).getMetaData();
            for (RowSet itemRowSet : rowSets) {
                while (itemRowSet.next()) {
                    for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                        String columnName = rsmd.getColumnLabel(i).toUpperCase();
                        if ("LINE_TEXT".equals(columnName)) {
                            String lineText = itemRowSet.getString(i);
                            lines.add(lineText);
                        }
                    }
                }
            }
            // The rows are already copied into lines, so the row set list is cleared.
            rowSets.clear();            
            final JFileChooser fileChooser = new JFileChooser(lastSavingDirectory);
            String defaultFileName = "GLDTL.TXT";
            fileChooser.setSelectedFile(new File(defaultFileName));
            fileChooser.setFileHidingEnabled(false);
            fileChooser.setDragEnabled(false);
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileChooser.setMultiSelectionEnabled(false);
            // The filter only limits which files are listed; a typed name is saved as given, with
            // no TXT extension added.
            fileChooser.setFileFilter(new FileNameExtensionFilter("Script File (*.TXT)", "TXT"));
            fileChooser.setDialogTitle("Save Text");
            int userSelection = fileChooser.showSaveDialog(null);
            if (userSelection != JFileChooser.APPROVE_OPTION) {
                return;
            }
            File file = fileChooser.getSelectedFile();
            // Declining the overwrite reopens the dialog; cancelling it ends the export without
            // writing anything.
            while (file.exists()) {
                int decision = JOptionPane.showConfirmDialog(null, "Do you want to overwrite the existing file?", "Please Confirm", JOptionPane.YES_NO_OPTION);
                if (JOptionPane.YES_OPTION == decision) {
                    break;
                }
                userSelection = fileChooser.showSaveDialog(null);
                if (userSelection != JFileChooser.APPROVE_OPTION) {
                    return;
                }
                file = fileChooser.getSelectedFile();
            }            
            // The directory is remembered only once a target has been accepted, so the next export
            // starts there.
            lastSavingDirectory = file.getParentFile();
            FileWriter fileWriter = null;
            try {
                StringBuilder stringBuilder = new StringBuilder();
                for (String textline : lines) {                    
                    stringBuilder.append(textline);
                    // CRLF follows every line, including the last; if the row sets held no rows,
                    // the file is written empty.
                    stringBuilder.append("\r\n");
                }
                String text = stringBuilder.toString();
                // The false flag truncates an existing file rather than appending, and the text is
                // encoded with the platform default charset.
                fileWriter = new FileWriter(file, false);
                fileWriter.write(text);
                fileWriter.flush();
            } catch (Throwable ex) {
                LOG.error(ex);
                // String.valueOf shows the text "null" when the exception carries no message.
                JOptionPane.showMessageDialog(null, String.valueOf(ex.getMessage()), (String) getValue(javax.swing.Action.NAME), JOptionPane.ERROR_MESSAGE);
                return;
            } finally {
                if (fileWriter != null) {
                    // Closing runs on both success and failure; an exception from close is caught
                    // and logged by the outer catch.
                    fileWriter.close();
                }
            }
            JOptionPane.showMessageDialog(null, bundle.getString("MESSAGE_DONE"), (String) getValue(javax.swing.Action.NAME), JOptionPane.INFORMATION_MESSAGE);
        } catch (Throwable ex) {
            LOG.error("error importing", ex);
        }
    }

    /**
     * Gives the action its visible name, which the dialogs also use as their title.
     */
    private void postInit() {
        putValue(javax.swing.Action.NAME, bundle.getString("ACTION_EXPORT_FOR_SUN"));
    }

}
