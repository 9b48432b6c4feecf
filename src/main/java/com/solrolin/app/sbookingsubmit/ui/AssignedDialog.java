/*
 * Modal dialog for reviewing a list of assigned booking lines, held in the public
 * assignedColumnToValueMappings list, and then deleting, purging or confirming them. The upper
 * table lists booking headers; selecting one header copies the assigned lines whose CUSTSHOP_ID,
 * CUSTSHOP_NAME and BOOK_ID match it into the lower table. Confirm asks a web service for one
 * record key per assigned line, batch-inserts the SBOOKING_DIST_LOG rows and calls
 * TransferProcessHelper, all on one connection and in one transaction. The constructor runs
 * preInit, initComponents and postInit in that order, and initialize must then run before any
 * handler, because it creates the list and the table columns. Callers read the modified and
 * clearNeeded flags after the dialog is disposed.
 */
package com.solrolin.app.sbookingsubmit.ui;

import com.bririren.ap.ReturnValueManager;
import com.bririren.pst.entity.EpMsg;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbbns.util.EpbBeansUtility;
import com.solrolin.epbdtm.controller.EpbTableModel;
import com.solrolin.epbdtm.engine.Engine;
import com.solrolin.epbdtm.engine.TransferProcessHelper;
import com.solrolin.epbdtm.view.FormattingRenderingConvertor;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbfrw.EpbApplication;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbmsg.EpbSimpleMessenger;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbtls.EpbFunctionProvider;
import com.solrolin.epbwsc.EpbWebServiceConsumer;
import com.solrolin.epbwsc.util.ReturnValueManagerFormatter;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class AssignedDialog extends javax.swing.JDialog implements EpbApplication {

    /**
     * Fallback texts for the message lookups: each getMessage call passes the key "MSG_ID_n"
     * together with the constant of the same name as its default text.
     */
    public static final String MSG_ID_1 = "Are you sure to purge the current result?";
    public static final String MSG_ID_2 = "Please select some records to delete";
    public static final String MSG_ID_3 = "Are you sure to delete the selected records?";
    public static final String MSG_ID_4 = "No records to confirm";
    public static final String MSG_ID_5 = "Confirm the current result?";
    public static final String MSG_ID_6 = "Generation succeeded";

    /**
     * The order is required: preInit fills applicationHomeVariable, whose field initializer has
     * already run; initComponents builds the tables; postInit then swaps their models, which only
     * works once the tables exist.
     */
    public AssignedDialog() {
        super(EpbSharedObjects.getShellFrame(), true);
        preInit();
        initComponents();
        postInit();
    }

    @Override
    public String getAppCode() {
        // Returns the simple name of SBOOKINGSUBMIT, not of this dialog; preInit stores it as the
        // home app code and every message lookup passes it, so messages and UI properties are
        // resolved under that name.
        return SBOOKINGSUBMIT.class.getSimpleName();
    }

    @Override
    public void setParameters(Map<String, Object> parameterMap) {
        // parameterMap is final and never replaced, so incoming values go into the existing map
        // through EpbApplicationUtility rather than swapping the field.
        EpbApplicationUtility.copyParameters(parameterMap, this.parameterMap);
    }

    @Override
    public void overWriteApplicationHomeVariable(ApplicationHomeVariable applicationHomeVariable) {
        EpbApplicationUtility.copyApplicationHomeVariable(applicationHomeVariable, this.applicationHomeVariable);
    }

    @Override
    public Container getApplicationView() {
        return this;
    }

    @Override
    public Map<String, Object> getOutputs() {
        // Returns the field itself; the shown code never puts anything into it.
        return outputMap;
    }

    /**
     * Must run after the constructor, because it casts both table models to EpbTableModel, which
     * postInit installed. Any failure is logged and shown but not rethrown, so the caller cannot
     * tell whether setup completed.
     */
    @Override
    public void initialize(ApplicationHomeVariable applicationHomeVariable) {
        try {
            FormattingRenderingConvertor lineNumberFormattingRenderingConvertor =
                    new FormattingRenderingConvertor(FormattingRenderingConvertor.FormatterType.LineNumber);
            FormattingRenderingConvertor quantityFormattingRenderingConvertor =
                    new FormattingRenderingConvertor(FormattingRenderingConvertor.FormatterType.Quantity);

            // Overwrites the session values that preInit seeded with the caller's values before
            // they are registered on the table models below.
            EpbBeansUtility.copyContent(applicationHomeVariable, this.applicationHomeVariable);
            EpbApplicationUtility.applyUiProperties(this.applicationHomeVariable.getHomeUserId(), this);

            // The same five parameters are registered on both models so that their queries and
            // toolbars work with the caller's charset, org, location, app code and user.
            EpbTableModel customerTableModel = (EpbTableModel) sbookingmasTable.getModel();
            customerTableModel.registerParameter("CHARSET", this.applicationHomeVariable.getHomeCharset());
            customerTableModel.registerParameter("ORG_ID", this.applicationHomeVariable.getHomeOrgId());
            customerTableModel.registerParameter("LOC_ID", this.applicationHomeVariable.getHomeLocId());
            customerTableModel.registerParameter("APP_CODE", this.applicationHomeVariable.getHomeAppCode());
            customerTableModel.registerParameter("USER_ID", this.applicationHomeVariable.getHomeUserId());

            EpbTableModel sbookinglineTableModel = (EpbTableModel) sbookinglineLogTable.getModel();
            sbookinglineTableModel.registerParameter("CHARSET", this.applicationHomeVariable.getHomeCharset());
            sbookinglineTableModel.registerParameter("ORG_ID", this.applicationHomeVariable.getHomeOrgId());
            sbookinglineTableModel.registerParameter("LOC_ID", this.applicationHomeVariable.getHomeLocId());
            sbookinglineTableModel.registerParameter("APP_CODE", this.applicationHomeVariable.getHomeAppCode());
            sbookinglineTableModel.registerParameter("USER_ID", this.applicationHomeVariable.getHomeUserId());
            // SBOOKING_REC_KEY in the lower table is rendered with the line-number formatter and
            // STK_QTY with the quantity formatter; the aliases must match the column names built
            // in initAssignedTable.
            sbookinglineTableModel.registerRenderingConvertor("SBOOKING_REC_KEY", lineNumberFormattingRenderingConvertor);
            sbookinglineTableModel.registerRenderingConvertor("STK_QTY", quantityFormattingRenderingConvertor);

            // Builds the empty column layout first, then creates a fresh list; anything assigned
            // before this call is discarded, so callers must add mappings only after initialize.
            initAssignedTable();
            assignedColumnToValueMappings = new ArrayList<Map<String, Object>>();
        } catch (Throwable t) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    /**
     * Seeds the home variable from the session-wide shared objects, so it holds usable values even
     * before initialize supplies the caller's copy.
     */
    private void preInit() {
        try {
            applicationHomeVariable.setHomeOrgId(EpbSharedObjects.getOrgId());
            applicationHomeVariable.setHomeLocId(EpbSharedObjects.getLocId());
            applicationHomeVariable.setHomeCharset(EpbSharedObjects.getCharset());
            applicationHomeVariable.setHomeUserId(EpbSharedObjects.getUserId());
            applicationHomeVariable.setHomeAppCode(this.getAppCode());
        } catch (Throwable t) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    private void postInit() {
        try {
            // Replaces the placeholder models from initComponents: the upper table gets the
            // offline data model and the lower table the online one. Each toolbar binds to its
            // table's model, so each intrude call must come before the matching
            // registerEpbTableModel.
            EpbTableModel.intrudeTableWithOfflineDataModel(sbookingmasTable);
            sbookingmasEpbTableToolBar.registerEpbTableModel((EpbTableModel) sbookingmasTable.getModel());

            EpbTableModel.intrudeTableWithOnlineDataModel(sbookinglineLogTable);
            sbookinglineEpbTableToolBar.registerEpbTableModel((EpbTableModel) sbookinglineLogTable.getModel());

            EpbFunctionProvider.provideScriptGenerationFunctionFor(this, null);

            // Removes rows from the last index down to 0, so removing one row never shifts the
            // index of a row still waiting to be removed.
            EpbTableModel epbTableModel = (EpbTableModel) sbookingmasTable.getModel();
            for (int i = epbTableModel.getRowCount() - 1; i >= 0; i--) {
                epbTableModel.removeRow(i);
            }
            // Attaches the header-selection listener only after the models are swapped, because
            // the listener casts both models to EpbTableModel.
            setupTriggers();

            // windowOpened fires on the first showing of the dialog, so both flags start false
            // whatever earlier code set them to.
            this.addWindowListener(new WindowAdapter() {

                @Override
                public void windowOpened(WindowEvent e) {
                    super.windowOpened(e);
                    modified = false;
                    clearNeeded = false;
                }
            });

            // Escape anywhere inside mainPanel disposes the dialog without a prompt, like Continue
            // Assigning, leaving the list and flags as they are.
            mainPanel.registerKeyboardAction(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    dispose();
                }
            }, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        } catch (Throwable t) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }


    /**
     * Both queries use the condition 1=2, which is false for every row, so only the column
     * structure is loaded. The aliases CUSTSHOP_NAME, SBOOKING_REC_KEY and STK_QTY are the keys
     * that the selection listener, delete and confirm read from each mapping.
     */
    private void initAssignedTable() {
        try {
            // Empty SBOOKINGMAS columns plus Total Qty and Total Net
            EpbTableModel epbTableModelSbookingmas = (EpbTableModel) sbookingmasTable.getModel();
            String dualSql =
                    EpbApplicationUtility.getAssembledSqlForOracle(
                    "SBOOKINGMAS",
                    new String[]{
                        "CUSTSHOP_ID",
                        "NAME AS CUSTSHOP_NAME",
                        "BOOK_ID",
                        "BOOK_TYPE",
                        "0.0 AS TOTAL_QTY",
                        "0.0 AS TOTAL_NET",},
                    new String[]{"\b1=2"},
                    new String[]{null},
                    new Object[]{null},
                    null, null,
                    new String[]{},
                    new boolean[]{});

            // Writes the assembled SQL to standard output on every call.
            System.out.println("dual Sql: " + dualSql);
            epbTableModelSbookingmas.query(dualSql);

            // Empty SBOOKINGLINE columns
            EpbTableModel epbTableModelSbookingline = (EpbTableModel) sbookinglineLogTable.getModel();
            // Only the lower model is cleaned here; purge cleans the upper model itself before
            // calling this method.
            epbTableModelSbookingline.cleanUp();
            String sql = EpbApplicationUtility.getAssembledSqlForOracle(
                    "SBOOKINGLINE",
                    new String[]{
                        "STK_ID",
                        "NAME AS STK_NAME",
                        "MODEL",
                        "STK_QTY",
                        "UOM_ID",
                        "LIST_PRICE",
                        "STKATTR1",
                        "STKATTR1_ID",
                        "STKATTR2",
                        "STKATTR2_ID",
                        "STKATTR3",
                        "STKATTR3_ID",
                        "STKATTR4",
                        "STKATTR4_ID",
                        "STKATTR5",
                        "STKATTR5_ID",
                        "REC_KEY AS SBOOKING_REC_KEY"
                    },
                    new String[]{"\b1=2"},
                    new String[]{null},
                    new Object[]{null},
                    null, null,
                    new String[]{"STK_ID"},
                    new boolean[]{true});
            ((EpbTableModel) sbookinglineLogTable.getModel()).query(sql);
        } catch (Throwable t) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    /**
     * Asks the web service for numerOfRecKeys new record keys, sending the count as a decimal
     * string. The method returns null after showing a message when there is no response, when the
     * msgID is anything but "OK", or when an exception is thrown. Callers must therefore check
     * both for null and for the list size.
     */
    private List<String> getRecKeys(int numerOfRecKeys) {
        try {
            EpbWebServiceConsumer epbWebServiceConsumer = new EpbWebServiceConsumer();
            ReturnValueManager returnValueManager = epbWebServiceConsumer.consumeGetManyRecKey(EpbSharedObjects.getCharset(), Integer.toString(numerOfRecKeys));
            String msgID;
            if (returnValueManager == null) {
                EpbSimpleMessenger.showSimpleMessage("Error talking to web service");
                return null;
            } else {
                msgID = returnValueManager.getMsgID();
                if (!"OK".equals(msgID)) {
                    EpbSimpleMessenger.showSimpleMessage(ReturnValueManagerFormatter.getFormattedReturnValueManagerInformation(returnValueManager));
                    return null;
                }
                return returnValueManager.getManyRecKey();
            }
        } catch (Throwable t) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
            return null;
        }
    }

    /**
     * Removes one assigned line: the selected row of the lower table together with the first list
     * entry that has the same SBOOKING_REC_KEY. The upper table is left unchanged.
     */
    private void doDeleteButtonActionPerformed() {
        try {
            // No selection shows MSG_ID_2. Two or more selected rows pass this check, but
            // getModelIndex then returns -1 and the method returns without any message.
            if (sbookinglineLogTable.getSelectedRows() == null || sbookinglineLogTable.getSelectedRows().length == 0) {
                EpMsg epMsg = EpbCommonQueryUtility.getMessage(applicationHomeVariable.getHomeCharset(), applicationHomeVariable.getHomeAppCode(), SBOOKINGSUBMIT.class.getSimpleName(), "MSG_ID_2", MSG_ID_2, "Delete");
                EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg(), epMsg.getMsgTitle());
                return;
            }

            EpbTableModel dpPoolLogTableModel = (EpbTableModel) sbookinglineLogTable.getModel();
            int modelIndex = getModelIndex(sbookinglineLogTable);
            if (modelIndex == -1) {
                return;
            }
            Map<String, Object> columnToValueMapping = dpPoolLogTableModel.getColumnToValueMapping(modelIndex);
            // Keys are compared as BigDecimal with compareTo, so "5" and "5.0" match. A missing
            // key becomes -1 on both sides, so a row without a key matches the first list entry
            // without a key.
            BigDecimal sbookingRecKey = columnToValueMapping.get("SBOOKING_REC_KEY") == null ? new BigDecimal("-1") : new BigDecimal(columnToValueMapping.get("SBOOKING_REC_KEY").toString());
            for (Map<String, Object> assignedColumnToValueMapping : assignedColumnToValueMappings) {
                BigDecimal sbookingRecKeyAssigned = assignedColumnToValueMapping.get("SBOOKING_REC_KEY") == null ? new BigDecimal("-1") : new BigDecimal(assignedColumnToValueMapping.get("SBOOKING_REC_KEY").toString());
                if (sbookingRecKey.compareTo(sbookingRecKeyAssigned) == 0) {
                    // The loop breaks straight after the removal; continuing the for-each after a
                    // structural change to the ArrayList would throw
                    // ConcurrentModificationException.
                    assignedColumnToValueMappings.remove(assignedColumnToValueMapping);
                    break;
                }
            }
            dpPoolLogTableModel.removeRow(modelIndex);
            modified = true;

        } catch (Throwable t) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    /**
     * After a Yes answer, empties both tables and the list, then rebuilds the empty column layout
     * through initAssignedTable. Nothing is written to the database, but modified is still set.
     */
    private void doPurgeButtonActionPerformed() {
        try {
            EpMsg epMsg = EpbCommonQueryUtility.getMessage(applicationHomeVariable.getHomeCharset(), applicationHomeVariable.getHomeAppCode(), SBOOKINGSUBMIT.class.getSimpleName(), "MSG_ID_1", MSG_ID_1, "Purge");
            int decision = EpbSimpleMessenger.showSimpleConfirmation(this, epMsg.getMsg(), epMsg.getMsgTitle(), JOptionPane.YES_NO_OPTION);
            if (JOptionPane.YES_OPTION != decision) {
                return;
            }

            EpbTableModel dpPoolLogTableModel = (EpbTableModel) sbookinglineLogTable.getModel();
            dpPoolLogTableModel.cleanUp();

            EpbTableModel customerTableModel = (EpbTableModel) sbookingmasTable.getModel();
            customerTableModel.cleanUp();

            assignedColumnToValueMappings.clear();
            this.initAssignedTable();
            modified = true;
        } catch (Throwable t) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    /**
     * Confirms all assigned lines at once. The empty check looks at the upper table's row count,
     * not at the list; the number of keys requested and rows inserted comes from the list.
     */
    private void doConfirmButtonActionPerformed() {
        try {
            EpbTableModel customerTableModel = (EpbTableModel) sbookingmasTable.getModel();
            if (customerTableModel.getRowCount() == 0) {
                EpMsg epMsg = EpbCommonQueryUtility.getMessage(applicationHomeVariable.getHomeCharset(), applicationHomeVariable.getHomeAppCode(), SBOOKINGSUBMIT.class.getSimpleName(), "MSG_ID_4", MSG_ID_4, "Confirm");
                EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg(), epMsg.getMsgTitle());
                return;
            }
            EpMsg epMsg = EpbCommonQueryUtility.getMessage(applicationHomeVariable.getHomeCharset(), applicationHomeVariable.getHomeAppCode(), SBOOKINGSUBMIT.class.getSimpleName(), "MSG_ID_5", MSG_ID_5, "Confirm");
            int decision = EpbSimpleMessenger.showSimpleConfirmation(this, epMsg.getMsg(), epMsg.getMsgTitle(), JOptionPane.YES_NO_OPTION);
            if (JOptionPane.YES_OPTION != decision) {
                return;
            }

            // One key per assigned mapping: for example, 3 mappings request "3" and need exactly 3
            // keys back. A shorter or longer reply aborts here without any further message.
            int numberOfRecKeys = assignedColumnToValueMappings.size();
            List<String> recKeys = this.getRecKeys(numberOfRecKeys);
            if (recKeys == null || recKeys.size() != numberOfRecKeys) {
                return;
            }

            // Keeps a BigDecimal copy of every key, because the insert loop consumes recKeys with
            // remove(0) and TransferProcessHelper needs the full set afterwards.
            List<BigDecimal> recKeysBackUp = new ArrayList<BigDecimal>();
            for (String recKey : recKeys) {
                BigDecimal recKeyBackUp = new BigDecimal(recKey);
                recKeysBackUp.add(recKeyBackUp);
            }

            Connection adHocConnection = null;
            PreparedStatement preparedStatement = null;

            try {
                adHocConnection = Engine.getAdHocConnection();
                // Auto-commit is off, so the batch insert and TransferProcessHelper's work on the
                // same connection are committed or rolled back together.
                adHocConnection.setAutoCommit(false);

                preparedStatement = adHocConnection.prepareStatement(
                        "INSERT INTO SBOOKING_DIST_LOG (REC_KEY, REC_KEY_REF, SBOOKING_REC_KEY,STK_QTY, CREATE_DATE, CREATE_USER_ID) VALUES (?,?,?,?,?,?)");
                // recKeyRef becomes the first key handed out and is written as REC_KEY_REF on
                // every row. For example, keys 101, 102 and 103 give REC_KEY 101, 102 and 103,
                // each with REC_KEY_REF 101.
                BigDecimal recKeyRef =null;
                for (Map<String, Object> assignedColumnToValueMapping : assignedColumnToValueMappings) {
                    // Keys are taken in list order, so the n-th mapping gets the n-th key returned
                    // by the web service.
                    BigDecimal recKey=new BigDecimal(recKeys.remove(0));
                    recKeyRef=recKeyRef==null?recKey:recKeyRef;
//                    SBOOKING_DIST_LOG.REC_KEY
                    preparedStatement.setBigDecimal(1, recKey);
//                    SBOOKING_DIST_LOG.REC_KEY_REF
                    preparedStatement.setBigDecimal(2, recKeyRef);
//                    SBOOKING_DIST_LOG.SBOOKING_REC_KEY = assignedColumnToValueMapping.SBOOKING_REC_KEY
                    preparedStatement.setBigDecimal(3, new BigDecimal(assignedColumnToValueMapping.get("SBOOKING_REC_KEY").toString()));
//                    SBOOKING_DIST_LOG.STK_QTY = assignedColumnToValueMapping.STK_QTY
                    preparedStatement.setBigDecimal(4, new BigDecimal(assignedColumnToValueMapping.get("STK_QTY").toString()));
//                    SBOOKING_DIST_LOG.CREATE_DATE
                    preparedStatement.setDate(5, new Date(new java.util.Date().getTime()));
//                    SBOOKING_DIST_LOG.CREATE_USER_ID
                    preparedStatement.setString(6, applicationHomeVariable.getHomeUserId());

                    preparedStatement.addBatch();
                }
                // The batch runs before TransferProcessHelper so that helper sees the new rows on
                // the same uncommitted connection, keyed by recKeysBackUp and recKeyRef.
                preparedStatement.executeBatch();
                boolean result = TransferProcessHelper.prepareInsertForFlatTable(
                        "SBOOKING_DIST_LOG",
                        recKeysBackUp,
                        recKeyRef,
                        adHocConnection,
                        true,
                        applicationHomeVariable);
                // A false result rolls everything back without any message, and the dialog stays
                // open with its data intact.
                if (!result) {
                    adHocConnection.rollback();
                }
                else {
                    // After the commit, both tables and the list are emptied from the last row
                    // down. modified and clearNeeded are set for the caller, and the dialog
                    // closes.
                    adHocConnection.commit();
                    epMsg = EpbCommonQueryUtility.getMessage(applicationHomeVariable.getHomeCharset(), applicationHomeVariable.getHomeAppCode(), SBOOKINGSUBMIT.class.getSimpleName(), "MSG_ID_6", MSG_ID_6, "Confirm");
                    EpbSimpleMessenger.showSimpleMessage(epMsg.getMsg(), epMsg.getMsgTitle());

                    EpbTableModel epbTableModelForDpPoolLog = (EpbTableModel) sbookinglineLogTable.getModel();
                    for (int i = epbTableModelForDpPoolLog.getRowCount() - 1; i >= 0; i--) {
                        epbTableModelForDpPoolLog.removeRow(i);
                    }

                    EpbTableModel epbTableModel = (EpbTableModel) sbookingmasTable.getModel();
                    for (int i = epbTableModel.getRowCount() - 1; i >= 0; i--) {
                        epbTableModel.removeRow(i);
                    }

                    assignedColumnToValueMappings.clear();
                    modified = true;
                    clearNeeded = true;
                    this.dispose();
                }
            } catch (Throwable t) {
                // Logs the error, shows it, prints the driver's chained exception for batch
                // failures and rolls back. An exception thrown by rollback itself reaches the
                // outer catch.
                Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
                EpbExceptionMessenger.showExceptionMessage(t);
                if (t instanceof BatchUpdateException && ((BatchUpdateException) t).getNextException() != null) {
                    ((BatchUpdateException) t).getNextException().printStackTrace();
                }
                if (adHocConnection != null) {
                    adHocConnection.rollback();
                }
            } finally {
                // The statement is closed before the connection; both calls are harmless when the
                // value is still null.
                release(preparedStatement);
                release(adHocConnection);
            }
        } catch (Throwable t) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    /**
     * Takes Object so one helper can close both statements and connections. null or any other type
     * matches neither instanceof test and is ignored. A close failure is shown but not propagated.
     */
    private void release(final Object resource) {
        try {
            if (resource instanceof Statement) {
                ((Statement) resource).close();
            } else if (resource instanceof Connection) {
                ((Connection) resource).close();
            }
        } catch (Throwable t) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    /**
     * When one header is selected, the lower table is refilled with the assigned lines for that
     * header.
     */
    private void setupTriggers() {
        try {
            sbookingmasTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

                @Override
                public void valueChanged(ListSelectionEvent e) {
                    try {
                        // Skips intermediate events while the selection is still changing, so each
                        // user selection refills the lower table only once.
                        if (e.getValueIsAdjusting()) {
                            return;
                        }
                        EpbTableModel epbTableModelForCustomer = (EpbTableModel) sbookingmasTable.getModel();
                        EpbTableModel epbTableModelForDpPoolLog = (EpbTableModel) sbookinglineLogTable.getModel();
                        int modelIndex = getModelIndex(sbookingmasTable);
                        // With no selection or a multiple selection the method returns before the
                        // clearing loop, so the lower table keeps the lines shown before.
                        if (modelIndex == -1) {
                            return;
                        }
                        for (int i = epbTableModelForDpPoolLog.getRowCount() - 1; i >= 0; i--) {
                            epbTableModelForDpPoolLog.removeRow(i);
                        }
                        Map<String, Object> columnToValueMapping = epbTableModelForCustomer.getColumnToValueMapping(modelIndex);
                        // Nulls become "" and other values are compared by their string form, so a
                        // null and an empty value match each other.
                        String custId = columnToValueMapping.get("CUSTSHOP_ID") == null ? "" : columnToValueMapping.get("CUSTSHOP_ID") + "";
                        String custName = columnToValueMapping.get("CUSTSHOP_NAME") == null ? "" : columnToValueMapping.get("CUSTSHOP_NAME") + "";
                        String bookId = columnToValueMapping.get("BOOK_ID") == null ? "" : columnToValueMapping.get("BOOK_ID") + "";
                        for (Map<String, Object> assignedColumnToValueMapping : assignedColumnToValueMappings) {
                            if (custId.equals(assignedColumnToValueMapping.get("CUSTSHOP_ID") == null ? "" : assignedColumnToValueMapping.get("CUSTSHOP_ID") + "") && custName.equals(assignedColumnToValueMapping.get("CUSTSHOP_NAME") == null ? "" : assignedColumnToValueMapping.get("CUSTSHOP_NAME") + "") && bookId.equals(assignedColumnToValueMapping.get("BOOK_ID") == null ? "" : assignedColumnToValueMapping.get("BOOK_ID") + "")) {
                                // Each shown row gets its own new map, filled first from the
                                // mapping's content and then with one entry per lower-table
                                // column, so that every column key is present.
                                Map<String, Object> columnToValueMappingNew = new HashMap<String, Object>();
                                EpbBeansUtility.tryToCopyContent(assignedColumnToValueMapping, columnToValueMappingNew);
                                tryToCopyColumnToValueMapping(
                                        epbTableModelForDpPoolLog,
                                        assignedColumnToValueMapping,
                                        epbTableModelForDpPoolLog,
                                        columnToValueMappingNew);
                                epbTableModelForDpPoolLog.addRow(columnToValueMappingNew);
                            }
                        }
                    } catch (Throwable t) {
                        Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
                        EpbExceptionMessenger.showExceptionMessage(t);
                    }
                }
            });
        } catch (Throwable t) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    /**
     * For every column of epbTableModel, puts the source value under the column name into the
     * target map, or null when the source has no such key. Any existing entry is overwritten.
     */
    private void tryToCopyColumnToValueMapping(
            final EpbTableModel epbTableModel,
            final Map<String, Object> columnToValueMapping,
            EpbTableModel epbTableModelTarget,
            Map<String, Object> columnToValueMappingTarget) {
        try {
            for (int i = 0; i < epbTableModel.getColumnCount(); i++) {
                String columnName = epbTableModel.getColumnName(i);
                columnToValueMappingTarget.put(
                        columnName,
                        columnToValueMapping.get(columnName));
            }
        } catch (Throwable t) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    /**
     * Returns the model row of the single selected view row, or -1 when zero or several rows are
     * selected or an error occurs. Converting the index keeps it correct when the view is sorted:
     * view row 0 may be model row 4.
     */
    private int getModelIndex(JTable jTable) {
        try {
            if (jTable.getSelectedRowCount() != 1) {
                return -1;
            }
            int rowIndex = jTable.getSelectedRows()[0];
            return jTable.convertRowIndexToModel(rowIndex);
        } catch (Throwable t) {
            Logger.getLogger(getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
            return -1;
        }
    }

    /**
     * Seeded by preInit from shared objects and overwritten by initialize; every message lookup
     * and the CREATE_USER_ID column read it.
     */
    private final ApplicationHomeVariable applicationHomeVariable = new ApplicationHomeVariable();
    private final Map<String, Object> parameterMap = new HashMap<String, Object>();
    private final Map<String, Object> outputMap = new HashMap<String, Object>();
    /**
     * Set by delete, purge and a successful confirm; reset to false when the dialog first opens.
     */
    private boolean modified = false;
    /**
     * Set to true only after a successful confirm.
     */
    private boolean clearNeeded = false;

    /**
     * Public so callers can supply the assignments; the list is null until initialize creates it.
     * Each map is read for CUSTSHOP_ID, CUSTSHOP_NAME, BOOK_ID, SBOOKING_REC_KEY and STK_QTY.
     */
    public List<Map<String, Object>> assignedColumnToValueMappings;

    /**
     * Returns the upper header table, the one postInit empties and whose selection drives the
     * lower table.
     */
    public JTable getAssignedTable() {
        return sbookingmasTable;
    }

    public boolean isModified() {
        return modified;
    }

    public boolean isClearNeeded() {
        return clearNeeded;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
        mainPanel = new javax.swing.JPanel();
        dualLabel1 = new javax.swing.JLabel();
        deleteButton = new javax.swing.JButton();
        purgeButton = new javax.swing.JButton();
        continueAssigningButton = new javax.swing.JButton();
        confirmButton = new javax.swing.JButton();
        dualLabel2 = new javax.swing.JLabel();
        sbookingmasPanel = new javax.swing.JPanel();
        dualLabel3 = new javax.swing.JLabel();
        sbookingmasLabel = new javax.swing.JLabel();
        sbookingmasScrollPane = new javax.swing.JScrollPane();
        sbookingmasTable = new javax.swing.JTable();
        sbookingmasEpbTableToolBar = new com.solrolin.epbdtm.util.EpbTableToolBar();
        sbookinglinePanel = new javax.swing.JPanel();
        dualLabel4 = new javax.swing.JLabel();
        itemLabel = new javax.swing.JLabel();
        dualLabel5 = new javax.swing.JLabel();
        sbookinglineScrollPane = new javax.swing.JScrollPane();
        sbookinglineLogTable = new javax.swing.JTable();
        sbookinglineEpbTableToolBar = new com.solrolin.epbdtm.util.EpbTableToolBar();

        // The close button does nothing by itself; the windowClosing handler registered below
        // disposes the dialog instead.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setTitle("Confirm");
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                formWindowClosing(evt);
            }
        });

        mainPanel.setName("mainPanel"); // NOI18N

        dualLabel1.setName("dualLabel1"); // NOI18N

        deleteButton.setFont(new java.awt.Font("SansSerif", 1, 12));
        deleteButton.setText("Delete");
        deleteButton.setFocusable(false);
        deleteButton.setName("deleteButton"); // NOI18N
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                deleteButtonActionPerformed(evt);
            }
        });

        purgeButton.setFont(new java.awt.Font("SansSerif", 1, 12));
        purgeButton.setText("Purge");
        purgeButton.setFocusable(false);
        purgeButton.setName("purgeButton"); // NOI18N
        purgeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                purgeButtonActionPerformed(evt);
            }
        });

        continueAssigningButton.setFont(new java.awt.Font("SansSerif", 1, 12));
        continueAssigningButton.setText("Continue Assigning");
        continueAssigningButton.setFocusable(false);
        continueAssigningButton.setName("continueAssigningButton"); // NOI18N
        continueAssigningButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                continueAssigningButtonActionPerformed(evt);
            }
        });

        confirmButton.setFont(new java.awt.Font("SansSerif", 1, 12));
        confirmButton.setText("Confirm");
        confirmButton.setFocusable(false);
        confirmButton.setName("confirmButton"); // NOI18N
        confirmButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                confirmButtonActionPerformed(evt);
            }
        });

        dualLabel2.setName("dualLabel2"); // NOI18N

        sbookingmasPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
        sbookingmasPanel.setName("sbookingmasPanel"); // NOI18N

        dualLabel3.setName("dualLabel3"); // NOI18N

        sbookingmasLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        sbookingmasLabel.setText("Customer&&Shop");
        sbookingmasLabel.setName("sbookingmasLabel"); // NOI18N

        sbookingmasScrollPane.setName("sbookingmasScrollPane"); // NOI18N

        // Placeholder model with no rows or columns; postInit replaces it with an EpbTableModel.
        sbookingmasTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        sbookingmasTable.setName("sbookingmasTable"); // NOI18N
        sbookingmasScrollPane.setViewportView(sbookingmasTable);

        sbookingmasEpbTableToolBar.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 255), 0));
        sbookingmasEpbTableToolBar.setName("sbookingmasEpbTableToolBar"); // NOI18N

        javax.swing.GroupLayout sbookingmasPanelLayout = new javax.swing.GroupLayout(sbookingmasPanel);
        sbookingmasPanel.setLayout(sbookingmasPanelLayout);
        sbookingmasPanelLayout.setHorizontalGroup(
            sbookingmasPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(dualLabel3, javax.swing.GroupLayout.DEFAULT_SIZE, 636, Short.MAX_VALUE)
            .addGroup(sbookingmasPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(sbookingmasLabel)
                .addGap(2, 2, 2)
                .addComponent(sbookingmasEpbTableToolBar, javax.swing.GroupLayout.DEFAULT_SIZE, 521, Short.MAX_VALUE)
                .addGap(0, 0, 0))
            .addGroup(sbookingmasPanelLayout.createSequentialGroup()
                .addComponent(sbookingmasScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 636, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );
        sbookingmasPanelLayout.setVerticalGroup(
            sbookingmasPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sbookingmasPanelLayout.createSequentialGroup()
                .addComponent(dualLabel3)
                .addGap(0, 0, 0)
                .addGroup(sbookingmasPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(sbookingmasLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(sbookingmasEpbTableToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addComponent(sbookingmasScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 119, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        sbookinglinePanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
        sbookinglinePanel.setName("sbookinglinePanel"); // NOI18N

        dualLabel4.setName("dualLabel4"); // NOI18N

        itemLabel.setFont(new java.awt.Font("SansSerif", 1, 12));
        itemLabel.setText("Item");
        itemLabel.setName("itemLabel"); // NOI18N

        dualLabel5.setName("dualLabel5"); // NOI18N

        sbookinglineScrollPane.setName("sbookinglineScrollPane"); // NOI18N

        // Placeholder model with no rows or columns; postInit replaces it with an online
        // EpbTableModel.
        sbookinglineLogTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        sbookinglineLogTable.setName("sbookinglineLogTable"); // NOI18N
        sbookinglineScrollPane.setViewportView(sbookinglineLogTable);

        sbookinglineEpbTableToolBar.setBorder(javax.swing.BorderFactory.createLineBorder(new java.awt.Color(204, 204, 255), 0));
        sbookinglineEpbTableToolBar.setName("sbookinglineEpbTableToolBar"); // NOI18N

        javax.swing.GroupLayout sbookinglinePanelLayout = new javax.swing.GroupLayout(sbookinglinePanel);
        sbookinglinePanel.setLayout(sbookinglinePanelLayout);
        sbookinglinePanelLayout.setHorizontalGroup(
            sbookinglinePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(dualLabel4, javax.swing.GroupLayout.DEFAULT_SIZE, 636, Short.MAX_VALUE)
            .addGroup(sbookinglinePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(itemLabel)
                .addGap(2, 2, 2)
                .addComponent(sbookinglineEpbTableToolBar, javax.swing.GroupLayout.DEFAULT_SIZE, 599, Short.MAX_VALUE)
                .addGap(0, 0, 0))
            .addGroup(sbookinglinePanelLayout.createSequentialGroup()
                .addGap(288, 288, 288)
                .addComponent(dualLabel5, javax.swing.GroupLayout.DEFAULT_SIZE, 348, Short.MAX_VALUE))
            .addGroup(sbookinglinePanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(sbookinglineScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 636, Short.MAX_VALUE))
        );
        sbookinglinePanelLayout.setVerticalGroup(
            sbookinglinePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sbookinglinePanelLayout.createSequentialGroup()
                .addComponent(dualLabel4)
                .addGroup(sbookinglinePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(sbookinglinePanelLayout.createSequentialGroup()
                        .addGap(2, 2, 2)
                        .addComponent(itemLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(sbookinglineEpbTableToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, 25, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addComponent(sbookinglineScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 270, Short.MAX_VALUE)
                .addGap(2, 2, 2)
                .addComponent(dualLabel5))
        );

        javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(dualLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
            .addComponent(dualLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(deleteButton, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(purgeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 219, Short.MAX_VALUE)
                .addComponent(continueAssigningButton)
                .addGap(18, 18, 18)
                .addComponent(confirmButton, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(sbookinglinePanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(sbookingmasPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addGap(0, 0, 0))
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addComponent(dualLabel1)
                .addGap(0, 0, 0)
                .addComponent(sbookingmasPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(sbookinglinePanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGap(4, 4, 4)
                .addGroup(mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                    .addComponent(confirmButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(purgeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(deleteButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(continueAssigningButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(4, 4, 4)
                .addComponent(dualLabel2))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );

        // Sizes the dialog to the preferred sizes set by the layouts above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_deleteButtonActionPerformed
        doDeleteButtonActionPerformed();
    }//GEN-LAST:event_deleteButtonActionPerformed

    private void purgeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_purgeButtonActionPerformed
        doPurgeButtonActionPerformed();
    }//GEN-LAST:event_purgeButtonActionPerformed

    private void confirmButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_confirmButtonActionPerformed
        doConfirmButtonActionPerformed();
    }//GEN-LAST:event_confirmButtonActionPerformed

    private void continueAssigningButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_continueAssigningButtonActionPerformed
        // Closes the dialog without a prompt and without touching the list, the tables or the
        // flags.
        this.dispose();
    }//GEN-LAST:event_continueAssigningButtonActionPerformed

    private void formWindowClosing(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_formWindowClosing
        // Behaves the same as Continue Assigning and Escape: the dialog is disposed and its state
        // is kept.
        this.dispose();
    }//GEN-LAST:event_formWindowClosing

    // Variables declaration - do not modify//GEN-BEGIN:variables
    public javax.swing.JButton confirmButton;
    public javax.swing.JButton continueAssigningButton;
    public javax.swing.JButton deleteButton;
    public javax.swing.JLabel dualLabel1;
    public javax.swing.JLabel dualLabel2;
    public javax.swing.JLabel dualLabel3;
    public javax.swing.JLabel dualLabel4;
    public javax.swing.JLabel dualLabel5;
    public javax.swing.JLabel itemLabel;
    public javax.swing.JPanel mainPanel;
    public javax.swing.JButton purgeButton;
    public com.solrolin.epbdtm.util.EpbTableToolBar sbookinglineEpbTableToolBar;
    public javax.swing.JTable sbookinglineLogTable;
    public javax.swing.JPanel sbookinglinePanel;
    public javax.swing.JScrollPane sbookinglineScrollPane;
    public com.solrolin.epbdtm.util.EpbTableToolBar sbookingmasEpbTableToolBar;
    public javax.swing.JLabel sbookingmasLabel;
    public javax.swing.JPanel sbookingmasPanel;
    public javax.swing.JScrollPane sbookingmasScrollPane;
    public javax.swing.JTable sbookingmasTable;
    // End of variables declaration//GEN-END:variables
}
