/*
 * Lets a user load one booking by its Book Id, see one row per stock and customer/shop pair, enter
 * quantities per attribute combination in an attribute matrix, and review totals per customer/shop
 * in a dialog. The query button escapes the home values and the typed id into SQL that runs on the
 * cache table model. When that model reports its work done, its listener rebuilds the distribution
 * rows, and the selection listener then fills the matrix for the chosen row. Confirm replaces the
 * selected pair's entries in the dialog's assignment list, which the selection listener, confirm
 * and the summary pass all share. The isValueChange flag, switched by the cache listener, gates
 * selection handling while rows are rebuilt, and the constructor must run preInit, initComponents
 * and postInit in that order.
 */
package com.solrolin.app.sbookingsubmit.ui;

import com.bririren.pst.entity.Stkmas;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbdtm.controller.EpbTableModel;
import com.solrolin.epbdtm.model.DataModelAdapter;
import com.solrolin.epbdtm.model.DataModelEvent;
import com.solrolin.epbdtm.view.FormattingRenderingConvertor;
import com.solrolin.epbdtm.view.SystemConstantRenderingConvertor;
import com.solrolin.epbfrw.EpbApplication;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbglb.EpbGlobalSetting;
import com.solrolin.epbmsg.EpbExceptionMessenger;
import com.solrolin.epbrui.AttributeMatrixPanel;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbtls.EpbFunctionProvider;
import com.solrolin.epbtls.internal.QueryHotKeyExecutor;

import java.awt.Container;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.VerticalLayout;

/**
 * Internal frame that serves as the application for this screen: the host reads its code, hands it
 * parameters and home values, and receives the frame itself as the view.
 */
public class SBOOKINGSUBMIT extends javax.swing.JInternalFrame implements EpbApplication {
    
    public static final String MSG_ID_1 = "Are you sure to geneerate?";
    public static final String MSG_ID_3 = "Generate success";
    
    /**
     * preInit writes this fixed code into the home variable. From there it is registered as the
     * APP_CODE parameter of both table models.
     */
    @Override
    public String getAppCode() {
        return "SBOOKINGSUBMIT";
    }
    
    /**
     * The frame keeps its own final parameterMap, and the incoming map is passed to the utility
     * only as the source. postSetParameters runs once that call returns.
     */
    @Override
    public void setParameters(Map<String, Object> parameterMap) {
        // Parameters are copied into this frame's own map, and then the post-set hook runs.
        EpbApplicationUtility.copyParameters(parameterMap, this.parameterMap);
        postSetParameters();
    }
    
    /**
     * Copies into the same object that preInit filled. The table parameters and the lookup button
     * settings were read from that object during construction, and this method does not pass them
     * on again.
     */
    @Override
    public void overWriteApplicationHomeVariable(ApplicationHomeVariable applicationHomeVariable) {
        EpbApplicationUtility.copyApplicationHomeVariable(applicationHomeVariable, this.applicationHomeVariable);
    }
    
    /**
     * The frame itself is returned as the view container.
     */
    @Override
    public Container getApplicationView() {
        return this;
    }
    
    /**
     * Returns the field itself rather than a copy, so a caller sees any entries added later.
     */
    @Override
    public Map<String, Object> getOutputs() {
        return outputMap;
    }
    
    /**
     * Fills the frame's home variable before any component exists. A failure here is shown to the
     * user but does not stop the constructor, which then builds the components with whatever
     * values were set.
     */
    private void preInit(ApplicationHomeVariable applicationHomeVariable) {
        try {
            // With no home variable given, the values come from the shared session objects. In
            // both cases the app code is set afterwards from getAppCode.
            if (applicationHomeVariable == null) {
                this.applicationHomeVariable.setHomeOrgId(EpbSharedObjects.getOrgId());
                this.applicationHomeVariable.setHomeLocId(EpbSharedObjects.getLocId());
                this.applicationHomeVariable.setHomeCharset(EpbSharedObjects.getCharset());
                this.applicationHomeVariable.setHomeUserId(EpbSharedObjects.getUserId());
            } else {
                this.applicationHomeVariable.setHomeOrgId(applicationHomeVariable.getHomeOrgId());
                this.applicationHomeVariable.setHomeLocId(applicationHomeVariable.getHomeLocId());
                this.applicationHomeVariable.setHomeCharset(applicationHomeVariable.getHomeCharset());
                this.applicationHomeVariable.setHomeUserId(applicationHomeVariable.getHomeUserId());
            }
            this.applicationHomeVariable.setHomeAppCode(getAppCode());
        } catch (Throwable t) {
            // This log-and-show handler recurs through most methods here. The throwable is logged
            // with its message at the global logging level and shown to the user. The method then
            // returns normally, so its caller carries on.
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    
    /**
     * Wires the built components to the data models and home values. The whole setup sits in one
     * try block, so a failure in an early step skips every later one. For example, if a table
     * model cannot be installed, no listeners are attached and the query hot key is not set up.
     */
    private void postInit() {
        try {
            // A single date formatter instance, registered below for the DOC_DATE column only.
            FormattingRenderingConvertor dateFormattingRenderingConvertor = new FormattingRenderingConvertor(FormattingRenderingConvertor.FormatterType.Date);
            // This list holds every confirmed assignment. Each entry is one map per attribute
            // combination, with STK_QTY and the STKATTR1 to STKATTR5 values and ids. A new query
            // clears the tables but not this list, so assignments made earlier stay in it.
            assignedDialog.assignedColumnToValueMappings = new ArrayList(); // 分配结果数据
            // The dialog gets the same home variable object that preInit filled.
            assignedDialog.initialize(applicationHomeVariable);
            // 让EpbTableModel控制暗影数据表
            EpbTableModel.intrudeTableWithOnlineDataModel(sbookingDistTable);
            // jTableCache is never placed in any panel in initComponents. It only carries the
            // booking query rows and the data model events that drive the distribution table.
            EpbTableModel.intrudeTableWithOnlineDataModel(jTableCache);
            // 初始化组件之间的关系
            EpbTableModel sbookingDistEpbTableModel = (EpbTableModel) sbookingDistTable.getModel();
            // The toolbar works on the distribution model. Its quick query conditions are set at
            // the end of this method.
            sbookingDistEpbTableToolBar.registerEpbTableModel(sbookingDistEpbTableModel);
            // BOOK_TYPE codes are shown through the system constants defined for
            // SBOOKINGMAS.BOOK_TYPE.
            sbookingDistEpbTableModel.registerRenderingConvertor("BOOK_TYPE", new SystemConstantRenderingConvertor("SBOOKINGMAS", "BOOK_TYPE"));
            sbookingDistEpbTableModel.registerRenderingConvertor("DOC_DATE", dateFormattingRenderingConvertor);
            // Both table models get the same home values: charset, organisation, location, app
            // code and user.
            registerParameters(sbookingDistEpbTableModel);
            // The cache model gets the same home values, since the booking query and its rows live
            // there rather than in the distribution model.
            registerParameters((EpbTableModel) jTableCache.getModel());
            // The booking lookup is limited to the home charset, organisation and location.
            bookIdLovButton.setCharset(applicationHomeVariable.getHomeCharset());
            bookIdLovButton.setSpecifiedLocId(applicationHomeVariable.getHomeLocId());
            bookIdLovButton.setSpecifiedOrgId(applicationHomeVariable.getHomeOrgId());
            // 美化界面
            EpbApplicationUtility.setApplicationTitle(this, applicationHomeVariable);
            EpbApplicationUtility.applyUiProperties(applicationHomeVariable.getHomeUserId(), this);
            EpbFunctionProvider.provideScriptGenerationFunctionFor(this, bindingGroup);
            // Listeners are attached before the empty column query. That query runs on the
            // distribution model, which has no data model listener here, so it does not reach the
            // cache listener or touch isValueChange.
            setupListeners();
            customizeUI();
            // Gives the distribution table its columns before any query, so the toolbar and
            // renderers have columns to work with.
            doQueryNoData();
            // The query hot key runs the same code as the query button.
            EpbFunctionProvider.provideQueryHotKey(this, mainPanel, queryButton, new QueryHotKeyExecutor() {
                // Pressing the hot key therefore clears the screen and runs the booking query
                // exactly as a button click does.
                public void executeQuery() {
                    doQueryButtonActionPerformed();
                }
            });
            // 快捷查询
            LinkedHashMap<JComponent, JComponent[]> conditionComponents = new LinkedHashMap();
            // Quick query pairs the Book Id label with its text field, which supplies the
            // condition value.
            conditionComponents.put(bookIdLabel, new JComponent[]{bookIdTextField});
            // Replaces the toolbar's quick query conditions with this single label and field pair.
            sbookingDistEpbTableToolBar.resetConditionComponents(conditionComponents);
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    
    /**
     * Runs at the end of each setParameters call, after the incoming values have been handed over.
     */
    private void postSetParameters() {
        
    }

    /**
     * 界面美化细节
     */
    private void customizeUI() {
        try {
            // 美化拖动条
            EpbApplicationUtility.customizeSplitPane(innerVerticalSplitPane);
            // 调整属性任务窗口的外观
            EpbApplicationUtility.assembleTaskPaneAndPanel(attributeTaskPane, attributePanel);
            // Runs after the pane and panel are assembled, so it works on the content border as it
            // stands after that step.
            removeEmptySpaces(attributeTaskPane);
            // Stacks the task panes vertically with a 4 pixel gap.
            attributeTaskPaneContainer.setLayout(new VerticalLayout(4));
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    
    /**
     * Attaches the two listeners held in final fields. The same instances therefore receive every
     * event, and the selection listener can reach the cache listener's flag setter.
     */
    private void setupListeners() {
        try {
            sbookingDistTable.getSelectionModel().addListSelectionListener(sbookingDistTableListSelectionListener);
            ((EpbTableModel) jTableCache.getModel()).getDataModel().addDataModelListener(jTableCacheTableDataModelListener);
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    
    /**
     * Registers five home values on a table model under fixed parameter names. postInit calls it
     * for both the distribution and cache models, so both see identical charset, organisation,
     * location, app code and user values, read from the home variable at the time of the call.
     */
    private void registerParameters(EpbTableModel epbTableModel) {
        try {
            epbTableModel.registerParameter("CHARSET", applicationHomeVariable.getHomeCharset());
            epbTableModel.registerParameter("ORG_ID", applicationHomeVariable.getHomeOrgId());
            epbTableModel.registerParameter("LOC_ID", applicationHomeVariable.getHomeLocId());
            epbTableModel.registerParameter("APP_CODE", applicationHomeVariable.getHomeAppCode());
            epbTableModel.registerParameter("USER_ID", applicationHomeVariable.getHomeUserId());
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    
    private void removeEmptySpaces(JXTaskPane taskPane) {
        try {
            // Expects the task pane content to have a compound border. The outer border is kept
            // and the inner padding is replaced with zero insets. Any other border type raises a
            // class cast exception, which is reported below.
            CompoundBorder cb = (CompoundBorder) ((JComponent) taskPane.getContentPane()).getBorder();
            Border b = cb.getOutsideBorder();
            cb = new CompoundBorder(b, BorderFactory.createEmptyBorder(0, 0, 0, 0));
            ((JComponent) taskPane.getContentPane()).setBorder(cb);
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    
    /**
     * Cleans up the dialog's table model, the cache model and the distribution model, then
     * disposes the frame. The default close operation does nothing, so this is the only path that
     * closes the frame. If any cleanUp throws, dispose is skipped and the frame stays open with
     * the error shown.
     */
    private void doFormWindowClosing() {
        try {
            ((EpbTableModel) assignedDialog.getAssignedTable().getModel()).cleanUp();
            ((EpbTableModel) jTableCache.getModel()).cleanUp();
            ((EpbTableModel) sbookingDistTable.getModel()).cleanUp();
            dispose();
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    
    /**
     * 用空查询初始化分布表格的列
     */
    private void doQueryNoData() {
        try {
            EpbTableModel epbTableModelSbookingDist = (EpbTableModel) sbookingDistTable.getModel();
            // cleanUp runs before the query, just as the cache model is cleaned up before each
            // booking query.
            epbTableModelSbookingDist.cleanUp();
            // The condition 1 = 2 returns no rows. The query only gives the distribution table its
            // columns before any data is loaded. SYSDATE gives DOC_DATE a date value, so the date
            // renderer registered in postInit has a date column to format. DUAL and SYSDATE are
            // Oracle syntax.
            String dummySql = "SELECT NULL AS STK_ID, NULL AS STK_NAME, NULL AS UOM_ID, NULL AS CUSTSHOP_ID, NULL AS CUSTSHOP_NAME, NULL AS BOOK_ID, NULL AS BOOK_TYPE, SYSDATE AS DOC_DATE FROM DUAL WHERE 1 = 2";
            epbTableModelSbookingDist.query(dummySql);
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    
    /**
     * 查询当前营业员可分派的预订单，并且是已生效的
     */
    private void doQueryButtonActionPerformed() {
        try {
            EpbTableModel epbTableModelSbookingDist = (EpbTableModel) sbookingDistTable.getModel();
            EpbTableModel epbTableModelCache = (EpbTableModel) jTableCache.getModel();
            // The user id is escaped once and used in both subqueries of the customer/shop clause,
            // one for shop bookings and one for customer bookings.
            String userId = escapeLiteral(applicationHomeVariable.getHomeUserId());
            // 清空所有数据
            for (int i = epbTableModelSbookingDist.getRowCount() - 1; i >= 0; i--) {
                epbTableModelSbookingDist.removeRow(i);
            }
            // The cache model is cleaned up as a whole rather than row by row.
            epbTableModelCache.cleanUp();
            // The matrix, attribute pane and picture are reset before the query, so nothing from
            // the previous selection stays visible while it runs.
            attributeMatrixPanel.setupAttributeMatrix(null, null);
            attributeTaskPane.setCollapsed(true);
            loadPicture(null);
            // Confirm stays disabled until the selection listener shows an attribute matrix for a
            // newly selected row.
            confirmButton.setEnabled(false);
            
            String sql = null;
            // An empty Book Id runs no query. The tables, matrix and picture are cleared, and
            // Confirm is disabled.
            if (bookIdTextField.getText() != null && !"".equals(bookIdTextField.getText())) {
                // 可分派的预订单条件（若为零售商预订单，则用户必须有相应的门店权限；若客户预订单，则客户必须是当前用户的客户）
                String custShopClause = "((A.CUSTSHOP_ID IN (SELECT SHOP_ID FROM EP_USER_SHOP WHERE USER_ID = '" + userId + "') AND BOOK_TYPE = 'P') OR (A.CUSTSHOP_ID IN (SELECT CUST_ID FROM CUSTOMER_MGR WHERE USER_ID = '" + userId + "') AND BOOK_TYPE = 'C'))";
                // Only bookings with status A in the home organisation are read. The ORDER BY sets
                // the order of the distribution rows, which are added in cache order.
                sql = "SELECT A.CUSTSHOP_ID AS CUSTSHOP_ID, A.NAME AS CUSTSHOP_NAME, A.BOOK_ID AS BOOK_ID, A.BOOK_TYPE AS BOOK_TYPE, A.DOC_DATE AS DOC_DATE, A.REC_KEY AS MAS_REC_KEY, B.REC_KEY AS SBOOKING_REC_KEY, B.STK_ID AS STK_ID, B.UOM_ID AS UOM_ID, B.STKATTR1 AS STKATTR1, B.STKATTR2 AS STKATTR2, B.STKATTR3 AS STKATTR3, B.STKATTR4 AS STKATTR4, B.STKATTR5 AS STKATTR5, B.LIST_PRICE AS LIST_PRICE FROM SBOOKINGMAS A, SBOOKINGLINE B WHERE A.REC_KEY = B.MAS_REC_KEY AND A.STATUS_FLG = 'A' AND A.ORG_ID = '" + escapeLiteral(applicationHomeVariable.getHomeOrgId()) + "' " +
                        "AND A.BOOK_ID = '" + escapeLiteral(bookIdTextField.getText()) + "' " +
                        "AND " + custShopClause + " " + "ORDER BY A.CUSTSHOP_ID, B.STK_ID ASC";
                System.out.println("sql: " + sql);
                // The rows land in the cache model only. The distribution table is refilled by the
                // cache listener when the model reports its work done, not by this method.
                epbTableModelCache.query(sql);
            }
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }

    /**
     * Doubles single quotes so the value can sit inside a quoted SQL literal. For example, AB'C
     * becomes AB''C. Null is returned as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 加载图片
     */
    private void loadPicture(String stkId) {
        // There is no try block here, so an exception from the image lookup goes to the calling
        // method's handler. Callers pass null wherever a selection is cleared and pass a stock id
        // when a row is shown.
        Icon stkImage = EpbApplicationUtility.getScaledStockImage(stkId, pictureLabel);
        pictureLabel.setIcon(stkImage);
    }
    
    /**
     * 确认设置属性和数量
     */
    private void doConfirmButtonActionPerformed() {
        try {
            // Works on the currently selected distribution row, the same row whose matrix the
            // selection listener built.
            EpbTableModel epbTableModel = (EpbTableModel) sbookingDistTable.getModel();
            // 没选择任何数据
            int distTableModelIndex = getModelIndex(sbookingDistTable);
            if (distTableModelIndex == -1) {
                return;
            }
            Map<String, Object> columnToValueMapping = epbTableModel.getColumnToValueMapping(distTableModelIndex);
            String custshopId = columnToValueMapping.get("CUSTSHOP_ID") == null ? "" : (String) columnToValueMapping.get("CUSTSHOP_ID");
            // Missing ids become empty strings, so the check below treats null and empty alike.
            String stkId = columnToValueMapping.get("STK_ID") == null ? "" : (String) columnToValueMapping.get("STK_ID");
            // Both customer/shop and stock must be present. Otherwise confirm does nothing and
            // changes no assignments.
            if (custshopId == null || "".equals(custshopId) || stkId == null || "".equals(stkId)) {
                return;
            }
            Stkmas stkmas = getStkmas(stkId);
            // A stock id with no master record leaves the assignments untouched.
            if (stkmas == null) {
                return;
            }
            // Attribute ids 1 and 2 from the stock master are written into the row map so the
            // applicability check below can read them. Ids 3 to 5 are not needed for that check.
            columnToValueMapping.put("STKATTR1_ID", stkmas.getStkattr1Id());
            columnToValueMapping.put("STKATTR2_ID", stkmas.getStkattr2Id());
            // 该库存货品可以设置属性
            if (isAttributeApplicable(columnToValueMapping)) {
                // 先将所有，分派表格中已有的该分布的数据全部去除
                Iterator it = assignedDialog.assignedColumnToValueMappings.iterator();
                // Removing through the iterator avoids a concurrent modification error. Example:
                // the list holds three entries for this customer/shop and stock plus one for
                // another pair, and the matrix yields two satisfied beans. The list then ends with
                // the other pair's entry plus two new ones, so confirming replaces rather than
                // adds.
                while (it.hasNext()) {
                    Map<String, Object> assignedColumnToValueMapping = (Map<String, Object>) it.next();
                    String custshopIdCache = assignedColumnToValueMapping.get("CUSTSHOP_ID") == null ? "" : (String) assignedColumnToValueMapping.get("CUSTSHOP_ID");
                    String stkIdCache = assignedColumnToValueMapping.get("STK_ID") == null ? "" : (String) assignedColumnToValueMapping.get("STK_ID");
                    if (stkId.equals(stkIdCache) && custshopId.equals(custshopIdCache)) {
                        it.remove();
                    }
                }
                // 将当前小表格的数据加到原始列表中
                for (AttributeMatrixPanel.AttributeMatrixBean attributeMatrixBean : attributeMatrixPanel.getCurrentSatisfiedAttributeMatrixBeans()) {
                    // An empty or missing attribute is stored as "*". The cache lookup in
                    // pushDataToAssignedDialogUi also reads a null cached attribute as "*", so the
                    // two compare equal. Keep the same placeholder on both sides.
                    String stkattr1 = attributeMatrixBean.getStkattr1() != null && !"".equals(attributeMatrixBean.getStkattr1()) ? attributeMatrixBean.getStkattr1() : "*";
                    String stkattr2 = attributeMatrixBean.getStkattr2() != null && !"".equals(attributeMatrixBean.getStkattr2()) ? attributeMatrixBean.getStkattr2() : "*";
                    String stkattr3 = attributeMatrixBean.getStkattr3() != null && !"".equals(attributeMatrixBean.getStkattr3()) ? attributeMatrixBean.getStkattr3() : "*";
                    String stkattr4 = attributeMatrixBean.getStkattr4() != null && !"".equals(attributeMatrixBean.getStkattr4()) ? attributeMatrixBean.getStkattr4() : "*";
                    String stkattr5 = attributeMatrixBean.getStkattr5() != null && !"".equals(attributeMatrixBean.getStkattr5()) ? attributeMatrixBean.getStkattr5() : "*";
                    // The quantity goes through toString so the BigDecimal holds the exact value
                    // shown in the matrix.
                    BigDecimal stkQty = new BigDecimal(attributeMatrixBean.getQuantity().toString());
                    // Each bean becomes a fresh map, so later puts on the row map do not alter
                    // stored entries.
                    Map<String, Object> assignedColumnToValueMappingNew = new HashMap();
                    // Only columns of the distribution table model are copied: the columns of the
                    // empty query in doQueryNoData plus whatever the query returned.
                    // SBOOKING_REC_KEY and LIST_PRICE are therefore not carried over.
                    // pushDataToAssignedDialogUi looks them up later from the cached query rows.
                    tryToCopyColumnToValueMapping(epbTableModel, columnToValueMapping, epbTableModel, assignedColumnToValueMappingNew);
                    // All five attribute ids come from the stock master, not from the row, which
                    // only received the first two.
                    assignedColumnToValueMappingNew.put("STKATTR1_ID", stkmas.getStkattr1Id());
                    assignedColumnToValueMappingNew.put("STKATTR2_ID", stkmas.getStkattr2Id());
                    assignedColumnToValueMappingNew.put("STKATTR3_ID", stkmas.getStkattr3Id());
                    assignedColumnToValueMappingNew.put("STKATTR4_ID", stkmas.getStkattr4Id());
                    assignedColumnToValueMappingNew.put("STKATTR5_ID", stkmas.getStkattr5Id());
                    assignedColumnToValueMappingNew.put("STKATTR1", stkattr1);
                    assignedColumnToValueMappingNew.put("STKATTR2", stkattr2);
                    assignedColumnToValueMappingNew.put("STKATTR3", stkattr3);
                    assignedColumnToValueMappingNew.put("STKATTR4", stkattr4);
                    assignedColumnToValueMappingNew.put("STKATTR5", stkattr5);
                    // STK_QTY holds the BigDecimal built above. The summary pass and the selection
                    // listener both read it under this key.
                    assignedColumnToValueMappingNew.put("STK_QTY", stkQty);
                    assignedDialog.assignedColumnToValueMappings.add(assignedColumnToValueMappingNew);
                }
            }
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    
    /**
     * Both confirm and the selection listener use this, so they act on the same model row.
     */
    private int getModelIndex(JTable jTable) {
        try {
            // Exactly one selected row is required. No selection and multiple selection both give
            // -1, which callers treat as nothing selected.
            if (jTable.getSelectedRowCount() != 1) {
                return -1;
            } else {
                int rowIndex = jTable.getSelectedRows()[0];
                // Converts the view row to the model row, because sorting or filtering can make
                // the two differ.
                return jTable.convertRowIndexToModel(rowIndex);
            }
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
            // A failure also yields -1, so callers treat it as no selection.
            return -1;
        }
    }
    
    /**
     * Decides both whether a row shows an attribute matrix and whether confirm records anything
     * for it.
     */
    private boolean isAttributeApplicable(Map<String, Object> columnToValueMapping) {
        try {
            // Values are read with toString, so ids of any type are accepted, and a null value
            // counts as empty. Example: STKATTR1_ID null and STKATTR2_ID holding a non-empty id
            // give "" and that id, so the result is true. Both null give false.
            String stkattr1Id = columnToValueMapping.get("STKATTR1_ID") == null ? "" : columnToValueMapping.get("STKATTR1_ID").toString();
            String stkattr2Id = columnToValueMapping.get("STKATTR2_ID") == null ? "" : columnToValueMapping.get("STKATTR2_ID").toString();
            // Returns true when either of the first two attribute ids is non-empty. The third to
            // fifth ids are not checked.
            return (stkattr1Id != null && stkattr1Id.length() != 0) || (stkattr2Id != null && stkattr2Id.length() != 0);
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
            return false;
        }
    }
    
    /**
     * Loads the stock master for one id, or returns null. An empty or null id returns null without
     * a query, and a failed lookup also returns null after the error is shown. Callers therefore
     * handle a failure and an unknown stock the same way.
     */
    private Stkmas getStkmas(String stkId) {
        try {
            if (stkId == null || "".equals(stkId)) {
                return null;
            } else {
                String sql = "SELECT * FROM STKMAS WHERE STK_ID = ? ";
                // Bound parameters are used here, so the stock id is not placed into the SQL text.
                return (Stkmas) EpbApplicationUtility.getSingleEntityBeanResult(Stkmas.class, sql, Arrays.asList(new Object[] { stkId }));
            }
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
            return null;
        }
    }
    
    /**
     * 将分派结果汇总后推送到分派对话框的表格中
     */
    private void pushDataToAssignedDialogUi() {
        try {
            EpbTableModel epbTableModelCache = (EpbTableModel) jTableCache.getModel();
            // 清空AssignedDialog的查询结果
            EpbTableModel epbTableModelSbookingline = (EpbTableModel) assignedDialog.sbookinglineLogTable.getModel();
            for (int i = epbTableModelSbookingline.getRowCount() - 1; i >= 0; i--) {
                epbTableModelSbookingline.removeRow(i);
            }
            EpbTableModel epbTableModelSbookingmas = (EpbTableModel) assignedDialog.sbookingmasTable.getModel();
            // The summary table is emptied from the last row down, so it is rebuilt from scratch
            // on every call.
            for (int i = epbTableModelSbookingmas.getRowCount() - 1; i >= 0; i--) {
                epbTableModelSbookingmas.removeRow(i);
            }
            // With no assignments, both dialog tables are left empty.
            if (assignedDialog.assignedColumnToValueMappings.size() <= 0) {
                return;
            }
            // 为了达到分派的数据与缓冲的数据一致
            for (Map<String, Object> columnToValueMappingAssigned : assignedDialog.assignedColumnToValueMappings) {
                // The first pass fills the booking line key and list price, which the summary pass
                // below relies on for TOTAL_NET.
                BigDecimal sbookingRecKey = columnToValueMappingAssigned.get("SBOOKING_REC_KEY") == null ? null : (BigDecimal) columnToValueMappingAssigned.get("SBOOKING_REC_KEY");
                String custshopIdSbooking = columnToValueMappingAssigned.get("CUSTSHOP_ID") == null ? "" : (String) columnToValueMappingAssigned.get("CUSTSHOP_ID");
                String stkIdSbooking = columnToValueMappingAssigned.get("STK_ID") == null ? "" : (String) columnToValueMappingAssigned.get("STK_ID");
                // Attributes stored as null are read as "*", matching how confirm stores empty
                // attributes.
                String stkattr1Sbooking = columnToValueMappingAssigned.get("STKATTR1") == null ? "*" : (String) columnToValueMappingAssigned.get("STKATTR1");
                String stkattr2Sbooking = columnToValueMappingAssigned.get("STKATTR2") == null ? "*" : (String) columnToValueMappingAssigned.get("STKATTR2");
                String stkattr3Sbooking = columnToValueMappingAssigned.get("STKATTR3") == null ? "*" : (String) columnToValueMappingAssigned.get("STKATTR3");
                String stkattr4Sbooking = columnToValueMappingAssigned.get("STKATTR4") == null ? "*" : (String) columnToValueMappingAssigned.get("STKATTR4");
                String stkattr5Sbooking = columnToValueMappingAssigned.get("STKATTR5") == null ? "*" : (String) columnToValueMappingAssigned.get("STKATTR5");
                // Entries made at confirm have no booking line key. The key and list price come
                // from the first cached row that matches on customer/shop, stock and all five
                // attributes. If no row matches, both stay null, and LIST_PRICE later counts as 0
                // in TOTAL_NET.
                if (sbookingRecKey == null) {
                    // Scans the cache rows of the current query in order. Entries confirmed under
                    // an earlier booking match only if the new rows share their customer/shop,
                    // stock and attributes.
                    for (int k = 0; k < epbTableModelCache.getRowCount(); k++) {
                        Map<String, Object> columnToValueCache = epbTableModelCache.getColumnToValueMapping(k);
                        BigDecimal recKeyCache = columnToValueCache.get("SBOOKING_REC_KEY") == null ? null : ((BigDecimal) columnToValueCache.get("SBOOKING_REC_KEY"));
                        BigDecimal listPriceCache = columnToValueCache.get("LIST_PRICE") == null ? null : (BigDecimal) columnToValueCache.get("LIST_PRICE");
                        String custshopId = columnToValueCache.get("CUSTSHOP_ID") == null ? "" : (String) columnToValueCache.get("CUSTSHOP_ID");
                        String stkId = columnToValueCache.get("STK_ID") == null ? "" : (String) columnToValueCache.get("STK_ID");
                        String stkattr1 = columnToValueCache.get("STKATTR1") == null ? "*" : (String) columnToValueCache.get("STKATTR1");
                        String stkattr2 = columnToValueCache.get("STKATTR2") == null ? "*" : (String) columnToValueCache.get("STKATTR2");
                        String stkattr3 = columnToValueCache.get("STKATTR3") == null ? "*" : (String) columnToValueCache.get("STKATTR3");
                        String stkattr4 = columnToValueCache.get("STKATTR4") == null ? "*" : (String) columnToValueCache.get("STKATTR4");
                        String stkattr5 = columnToValueCache.get("STKATTR5") == null ? "*" : (String) columnToValueCache.get("STKATTR5");
                        // All seven values must be equal. A missing cache attribute counts as "*"
                        // on this side too.
                        if (custshopId.equals(custshopIdSbooking) && stkId.equals(stkIdSbooking) && stkattr1.equals(stkattr1Sbooking) && stkattr2.equals(stkattr2Sbooking) && stkattr3.equals(stkattr3Sbooking) && stkattr4.equals(stkattr4Sbooking) && stkattr5.equals(stkattr5Sbooking)) {
                            columnToValueMappingAssigned.put("SBOOKING_REC_KEY", recKeyCache);
                            columnToValueMappingAssigned.put("LIST_PRICE", listPriceCache);
                            // The first matching cached row wins, and the remaining rows are not
                            // checked.
                            break;
                        }
                    }
                }
            }
            // 生成Mas数据
            for (Map<String, Object> assignedColumnToValueMapping : assignedDialog.assignedColumnToValueMappings) {
                // Values are turned into text with + "", and null stays null.
                String custId = assignedColumnToValueMapping.get("CUSTSHOP_ID") == null ? null : assignedColumnToValueMapping.get("CUSTSHOP_ID") + "";
                String custName = assignedColumnToValueMapping.get("CUSTSHOP_NAME") == null ? null : assignedColumnToValueMapping.get("CUSTSHOP_NAME") + "";
                String bookId = assignedColumnToValueMapping.get("BOOK_ID") == null ? null : assignedColumnToValueMapping.get("BOOK_ID") + "";
                String bookType = assignedColumnToValueMapping.get("BOOK_TYPE") == null ? null : assignedColumnToValueMapping.get("BOOK_TYPE") + "";
                // A missing quantity or list price counts as 0, so the entry still creates or
                // joins a summary row.
                BigDecimal stkQty = assignedColumnToValueMapping.get("STK_QTY") == null ? new BigDecimal("0") : (BigDecimal) assignedColumnToValueMapping.get("STK_QTY");
                BigDecimal listPrice = assignedColumnToValueMapping.get("LIST_PRICE") == null ? new BigDecimal("0") : (BigDecimal) assignedColumnToValueMapping.get("LIST_PRICE");
                boolean isFind = false;
                // A linear scan over the summary rows built so far. Each assignment joins at most
                // one row, because the loop breaks on the first match.
                for (int i = 0; i < epbTableModelSbookingmas.getRowCount(); i++) {
                    Map<String, Object> columnToValueMapping = epbTableModelSbookingmas.getColumnToValueMapping(i);
                    // Groups assignments into one summary row per customer/shop id and name. Both
                    // must be equal, and a null matches only a null. BOOK_ID and BOOK_TYPE are not
                    // part of the key, so a summary row keeps the values of the first assignment
                    // that created it.
                    if (((custId != null || columnToValueMapping.get("CUSTSHOP_ID") != null) && !(custId + "").equals(columnToValueMapping.get("CUSTSHOP_ID") + "")) || ((custName != null || columnToValueMapping.get("CUSTSHOP_NAME") != null) && !(custName + "").equals(columnToValueMapping.get("CUSTSHOP_NAME") + ""))) {
                        continue;
                    }
                    // Existing totals are read through toString with commas stripped. This accepts
                    // either a number or text with thousands separators, for example "1,234.50"
                    // becomes 1234.50.
                    BigDecimal totalQty = columnToValueMapping.get("TOTAL_QTY") == null ? new BigDecimal("0") : new BigDecimal(columnToValueMapping.get("TOTAL_QTY").toString().replaceAll(",", ""));
                    BigDecimal totalNet = columnToValueMapping.get("TOTAL_NET") == null ? new BigDecimal("0") : new BigDecimal(columnToValueMapping.get("TOTAL_NET").toString().replaceAll(",", ""));
                    columnToValueMapping.put("TOTAL_QTY", totalQty.add(stkQty));
                    // Adds quantity times list price to the running net. Example: a row holding
                    // TOTAL_QTY 3 and TOTAL_NET 30 gets an assignment of 2 at 12.50, giving 5 and
                    // 55.00. A missing quantity or price counts as 0.
                    columnToValueMapping.put("TOTAL_NET", totalNet.add(stkQty.multiply(listPrice)));
                    // setRow writes the updated totals back into the model row at the same index.
                    epbTableModelSbookingmas.setRow(i, columnToValueMapping);
                    isFind = true;
                    break;
                }
                // When no summary row matches, a new one is added with this entry's quantity and
                // net as its starting totals.
                if (!isFind) {
                    Map<String, Object> columnToValueMappingNew = new HashMap();
                    columnToValueMappingNew.put("CUSTSHOP_ID", custId);
                    columnToValueMappingNew.put("CUSTSHOP_NAME", custName);
                    columnToValueMappingNew.put("BOOK_ID", bookId);
                    columnToValueMappingNew.put("BOOK_TYPE", bookType);
                    columnToValueMappingNew.put("TOTAL_QTY", stkQty);
                    columnToValueMappingNew.put("TOTAL_NET", stkQty.multiply(listPrice));
                    epbTableModelSbookingmas.addRow(columnToValueMappingNew);
                }
            }
            if (epbTableModelSbookingmas.getRowCount() > 0) {
                // Selects the first summary row so the dialog opens with a row selected.
                assignedDialog.sbookingmasTable.getSelectionModel().setSelectionInterval(0, 0);
            }
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    
    /**
     * For each column name of the first model, puts the value the source map holds under that name
     * into the target map. A name absent from the source map gets a null entry, so after a full
     * run the target has a key for every column.
     */
    private void tryToCopyColumnToValueMapping(EpbTableModel epbTableModel, Map<String, Object> columnToValueMapping, EpbTableModel epbTableModelTarget, Map<String, Object> columnToValueMappingTarget) {
        try {
            for (int i = 0; i < epbTableModel.getColumnCount(); i++) {
                String columnName = epbTableModel.getColumnName(i);
                columnToValueMappingTarget.put(columnName, columnToValueMapping.get(columnName));
            }
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    
    /**
     * The dialog tables are rebuilt from the assignment list on every open, so they reflect the
     * latest confirms.
     */
    private void doViewAssignedButtonActionPerformed() {
        try {
            // 弹窗之前应该先初始化框中的数据
            pushDataToAssignedDialogUi();
            // A null argument centres the dialog on the screen.
            assignedDialog.setLocationRelativeTo(null);
            assignedDialog.setVisible(true);
            boolean contentModified = assignedDialog.isModified();
            if (contentModified) {
                
            } else {
                
            }
        } catch (Throwable t) {
            Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
            EpbExceptionMessenger.showExceptionMessage(t);
        }
    }
    
    /**
     * Handles selection changes in the distribution table. It loads the stock master, shows the
     * attribute matrix with earlier assignments, and sets the picture.
     */
    private final class SbookingDistTableListSelectionListener implements ListSelectionListener {
        
        @Override
        public void valueChanged(ListSelectionEvent e) {
            try {
                // Intermediate events during a drag are skipped, and only the final selection is
                // handled.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                // While the cache query runs, dataModelWorkStarted sets this flag to false.
                // Selection events fired while the distribution rows are removed and re-added are
                // therefore ignored. After a cancelled query the flag stays false, and selections
                // do nothing until a later query completes.
                if (!isValueChange) {
                    return;
                }
                // Confirm is disabled first and re-enabled only when an attribute matrix is
                // actually shown. It stays off for no selection and for stocks without attributes.
                confirmButton.setEnabled(false);
                // No selection and multiple selection both take the reset branch.
                int modelIndex = getModelIndex(sbookingDistTable);
                if (modelIndex == -1) {
                    attributeMatrixPanel.setupAttributeMatrix(null, null);
                    attributeTaskPane.setCollapsed(true);
                    loadPicture(null);
                } else {
                    EpbTableModel epbTableModel = (EpbTableModel) sbookingDistTable.getModel();
                    Map<String, Object> columnToValueMapping = epbTableModel.getColumnToValueMapping(modelIndex);
                    // Missing ids become empty strings. An empty stock id makes getStkmas return
                    // null without running a query.
                    String custshopId = columnToValueMapping.get("CUSTSHOP_ID") == null ? "" : (String) columnToValueMapping.get("CUSTSHOP_ID");
                    String stkId = columnToValueMapping.get("STK_ID") == null ? "" : (String) columnToValueMapping.get("STK_ID");
                    Stkmas stkmas = getStkmas(stkId);
                    // Attribute ids are written into the row only when the stock master is found.
                    // Otherwise the attribute check sees whatever ids the row already held.
                    if (stkmas != null) {
                        columnToValueMapping.put("STKATTR1_ID", stkmas.getStkattr1Id());
                        columnToValueMapping.put("STKATTR2_ID", stkmas.getStkattr2Id());
                    }
                    if (isAttributeApplicable(columnToValueMapping)) {
                        // 缓冲中已经分配的数据，载入这个小表格中
                        List<AttributeMatrixPanel.AttributeMatrixBean> attributeMatrixBeans = new ArrayList();
                        // The list is only read here, and the iterator just walks it.
                        Iterator it = assignedDialog.assignedColumnToValueMappings.iterator();
                        while (it.hasNext()) {
                            Map<String, Object> assignedColumnToValueMapping = (Map<String, Object>) it.next();
                            String custshopIdAssigned = assignedColumnToValueMapping.get("CUSTSHOP_ID") == null ? "" : ((String) assignedColumnToValueMapping.get("CUSTSHOP_ID"));
                            String stkIdAssigned = assignedColumnToValueMapping.get("STK_ID") == null ? "" : (String) assignedColumnToValueMapping.get("STK_ID");
                            // The "*" placeholder stored at confirm is turned back into an empty
                            // string for the matrix. Example: an entry holding "*" for STKATTR3
                            // gives a bean whose third attribute is "".
                            String stkattr1Assigned = assignedColumnToValueMapping.get("STKATTR1") == null || "*".equals(assignedColumnToValueMapping.get("STKATTR1")) ? "" : (String) assignedColumnToValueMapping.get("STKATTR1");
                            String stkattr2Assigned = assignedColumnToValueMapping.get("STKATTR2") == null || "*".equals(assignedColumnToValueMapping.get("STKATTR2")) ? "" : (String) assignedColumnToValueMapping.get("STKATTR2");
                            String stkattr3Assigned = assignedColumnToValueMapping.get("STKATTR3") == null || "*".equals(assignedColumnToValueMapping.get("STKATTR3")) ? "" : (String) assignedColumnToValueMapping.get("STKATTR3");
                            String stkattr4Assigned = assignedColumnToValueMapping.get("STKATTR4") == null || "*".equals(assignedColumnToValueMapping.get("STKATTR4")) ? "" : (String) assignedColumnToValueMapping.get("STKATTR4");
                            String stkattr5Assigned = assignedColumnToValueMapping.get("STKATTR5") == null || "*".equals(assignedColumnToValueMapping.get("STKATTR5")) ? "" : (String) assignedColumnToValueMapping.get("STKATTR5");
                            // A missing quantity becomes 0 before it is handed to the matrix.
                            BigDecimal stkQtyAssigned = assignedColumnToValueMapping.get("STK_QTY") == null ? new BigDecimal("0") : (BigDecimal) assignedColumnToValueMapping.get("STK_QTY");
                            // Reloads the quantities already confirmed for this customer/shop and
                            // stock into the matrix. Reopening a row therefore shows the earlier
                            // assignment, and confirming again replaces it.
                            if (stkId != null && stkId.equals(stkIdAssigned) && custshopId != null && custshopId.equals(custshopIdAssigned)) {
                                AttributeMatrixPanel.AttributeMatrixBean attributeMatrixBean = new AttributeMatrixPanel.AttributeMatrixBean();
                                attributeMatrixBean.setRecKey(null);
                                attributeMatrixBean.setStkattr1(stkattr1Assigned);
                                attributeMatrixBean.setStkattr2(stkattr2Assigned);
                                attributeMatrixBean.setStkattr3(stkattr3Assigned);
                                attributeMatrixBean.setStkattr4(stkattr4Assigned);
                                attributeMatrixBean.setStkattr5(stkattr5Assigned);
                                // intValue drops any fractional part, so a stored quantity of 2.5
                                // shows as 2 in the matrix.
                                attributeMatrixBean.setQuantity(stkQtyAssigned.intValue());
                                attributeMatrixBeans.add(attributeMatrixBean);
                            }
                        }
                        // The matrix is built from the stock master, which decides the attribute
                        // layout, and the assignments already recorded for the pair.
                        attributeMatrixPanel.setupAttributeMatrix(stkmas, attributeMatrixBeans);
                        attributeTaskPane.setCollapsed(false);
                        confirmButton.setEnabled(true);
                    } else {
                        // For stocks without attributes the matrix is cleared and Confirm stays
                        // disabled.
                        attributeMatrixPanel.setupAttributeMatrix(null, null);
                        attributeTaskPane.setCollapsed(true);
                    }
                    // The picture follows the selected stock whether or not that stock has
                    // attributes.
                    loadPicture(stkId);
                }
                // Turns the gate back on after each handled selection. This line is reached only
                // when the gate was already open, so it cannot reopen it after a cancelled query.
                jTableCacheTableDataModelListener.enableEditing(true);
            } catch (Throwable t) {
                Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
                EpbExceptionMessenger.showExceptionMessage(t);
            }
        }
        
    }
    
    /**
     * Rebuilds the distribution rows whenever the cache model finishes a query, and switches the
     * selection gate around that work.
     */
    private final class JTableCacheTableDataModelListener extends DataModelAdapter {
        
        @Override
        public void dataModelWorkDone(DataModelEvent dataModelEvent) {
            try {
                EpbTableModel epbTableModelCache = (EpbTableModel) jTableCache.getModel();
                EpbTableModel epbTableModel = (EpbTableModel) sbookingDistTable.getModel();
                // 加载库存货品信息
                for (int i = epbTableModel.getRowCount() - 1; i >= 0; i--) {
                    epbTableModel.removeRow(i);
                }
                Map<String, Stkmas> stkIdToStkmasMappings = new HashMap();
                for (int k = 0; k < epbTableModelCache.getRowCount(); k++) {
                    Map<String, Object> columnToValueMappingCache = epbTableModelCache.getColumnToValueMapping(k);
                    // Missing text values become empty strings, so the pair comparison below never
                    // sees null. DOC_DATE stays null when it is absent.
                    String bookId = columnToValueMappingCache.get("BOOK_ID") == null ? "" : (String) columnToValueMappingCache.get("BOOK_ID");
                    String custshopId = columnToValueMappingCache.get("CUSTSHOP_ID") == null ? "" : (String) columnToValueMappingCache.get("CUSTSHOP_ID");
                    String custshopName = columnToValueMappingCache.get("CUSTSHOP_NAME") == null ? "" : (String) columnToValueMappingCache.get("CUSTSHOP_NAME");
                    String stkId = columnToValueMappingCache.get("STK_ID") == null ? "" : (String) columnToValueMappingCache.get("STK_ID");
                    String uomId = columnToValueMappingCache.get("UOM_ID") == null ? "" : (String) columnToValueMappingCache.get("UOM_ID");
                    String bookType = columnToValueMappingCache.get("BOOK_TYPE") == null ? "" : (String) columnToValueMappingCache.get("BOOK_TYPE");
                    Date docDate = columnToValueMappingCache.get("DOC_DATE") == null ? null : (Date) columnToValueMappingCache.get("DOC_DATE");
                    Stkmas stkmas = null;
                    // The lookup returns the stock master used for the STK_NAME column. A null
                    // master leaves STK_NAME empty.
                    if (stkIdToStkmasMappings.containsKey(stkId)) {
                        stkmas = stkIdToStkmasMappings.get(stkId);
                    } else {
                        stkmas = getStkmas(stkId);
                    }
                    Map<String, Object> columnToValueMappingNew = new HashMap();
                    boolean isFind = false;
                    // A linear scan of the rows added so far. With n cache rows this is up to n
                    // times n comparisons.
                    for (int j = 0; j < epbTableModel.getRowCount(); j++) {
                        Map<String, Object> columnToValueMapping = epbTableModel.getColumnToValueMapping(j);
                        // Keeps one distribution row per stock and customer/shop pair, even when
                        // the booking has several lines for that pair with different attributes.
                        // The first cached row of each pair supplies the row values.
                        if (stkId.equals(columnToValueMapping.get("STK_ID") == null ? "" : (String) columnToValueMapping.get("STK_ID")) && custshopId.equals(columnToValueMapping.get("CUSTSHOP_ID") == null ? "" : (String) columnToValueMapping.get("CUSTSHOP_ID"))) {
                            isFind = true;
                            break;
                        }
                    }
                    if (!isFind) {
                        columnToValueMappingNew.put("BOOK_ID", bookId);
                        columnToValueMappingNew.put("CUSTSHOP_ID", custshopId);
                        columnToValueMappingNew.put("CUSTSHOP_NAME", custshopName);
                        columnToValueMappingNew.put("STK_ID", stkId);
                        // STK_NAME is the only column taken from the stock master, and a null
                        // master gives null.
                        columnToValueMappingNew.put("STK_NAME", stkmas == null ? null : stkmas.getName());
                        columnToValueMappingNew.put("UOM_ID", uomId);
                        columnToValueMappingNew.put("BOOK_TYPE", bookType);
                        columnToValueMappingNew.put("DOC_DATE", docDate);
                        epbTableModel.addRow(columnToValueMappingNew);
                    }
                }
                // Opens the selection gate before the selection changes below, so the listener
                // handles them.
                enableEditing(true);
                if (epbTableModel.getRowCount() > 0) {
                    sbookingDistTable.getSelectionModel().setSelectionInterval(0, 0);
                    // Selecting row 0 and then clearing it sends the selection listener two
                    // events. The second one sees no selection, so it resets the attribute matrix,
                    // collapses the pane, clears the picture and leaves Confirm disabled. This
                    // must follow enableEditing(true) on the line above, or the listener returns
                    // early and the UI keeps the state from the previous query.
                    sbookingDistTable.getSelectionModel().removeSelectionInterval(0, 0);
                }
            } catch (Throwable t) {
                Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
                EpbExceptionMessenger.showExceptionMessage(t);
            }
        }
        
        @Override
        public void dataModelWorkCancelled(DataModelEvent dataModelEvent) {
            // A cancelled query keeps selection handling off.
            enableEditing(false);
        }
        
        @Override
        public void dataModelWorkStarted(DataModelEvent dataModelEvent) {
            // Selection handling is switched off for the duration of the query, while the
            // distribution rows are rebuilt.
            enableEditing(false);
        }
        
        /**
         * The only writer of isValueChange. The selection listener reaches it through the shared
         * listener field to reopen the gate after handling a selection.
         */
        private void enableEditing(boolean enabled) {
            try {
                isValueChange = enabled;
            } catch (Throwable t) {
                Logger.getLogger(this.getClass().getName()).log(EpbGlobalSetting.getLoggingLevel(), t.getMessage(), t);
                EpbExceptionMessenger.showExceptionMessage(t);
            }
        }
        
    }
    /**
     * One dialog per frame, created with the frame. Its assignment list is set in postInit and
     * kept across queries until the frame is closed.
     */
    private final AssignedDialog assignedDialog = new AssignedDialog();
    /**
     * Field initializers run before the constructor body, so this object already exists when
     * preInit writes the home values into it. The same holds for assignedDialog and the listener
     * instances used in postInit.
     */
    private final ApplicationHomeVariable applicationHomeVariable = new ApplicationHomeVariable();
    /**
     * Filled through setParameters.
     */
    private final Map<String, Object> parameterMap = new HashMap();
    private final Map<String, Object> outputMap = new HashMap();
    /**
     * Single listener instances, so the objects attached in setupListeners are the same ones the
     * code addresses later.
     */
    private final SbookingDistTableListSelectionListener sbookingDistTableListSelectionListener = new SbookingDistTableListSelectionListener();
    private final JTableCacheTableDataModelListener jTableCacheTableDataModelListener = new JTableCacheTableDataModelListener();
    /**
     * This table only holds the rows of the last booking query. Its data model listener is the
     * only place that fills sbookingDistTable with data rows.
     */
    private final JTable jTableCache = new JTable();
    /**
     * Starts true, so selections made before any query are handled. The cache listener sets it
     * false while a query runs and back to true once the new rows are in place.
     */
    private boolean isValueChange = true;

    /**
     * Creates new form SBOOKINGSUBMIT
     */
    public SBOOKINGSUBMIT() {
        // A null home variable makes preInit take the session values from the shared objects.
        this(null);
    }
    
    public SBOOKINGSUBMIT(ApplicationHomeVariable applicationHomeVariable) {
        // The order matters. preInit must set the home variables before initComponents and
        // postInit read them. postInit needs the components that initComponents creates.
        preInit(applicationHomeVariable);
        initComponents();
        postInit();
    }
    
    /**
     * Returns the frame's own home variable object rather than a copy, so changes made through it
     * are seen by the frame.
     */
    public ApplicationHomeVariable getApplicationHomeVariable() {
        return applicationHomeVariable;
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // The binding group collects the bindings made below. It is bound near the end, before
        // pack.
        bindingGroup = new org.jdesktop.beansbinding.BindingGroup();

        mainPanel = new javax.swing.JPanel();
        innerVerticalSplitPane = new javax.swing.JSplitPane();
        queryJScrollPane = new javax.swing.JScrollPane();
        queryJPanel = new javax.swing.JPanel();
        dualLabel1 = new javax.swing.JLabel();
        bookIdLabel = new javax.swing.JLabel();
        bookIdTextField = new javax.swing.JTextField();
        bookNameTextField = new javax.swing.JTextField();
        bookIdLovButton = new com.solrolin.epblovext.ui.GeneralLovButton();
        queryButton = new javax.swing.JButton();
        dualLabel2 = new javax.swing.JLabel();
        leftPanel = new javax.swing.JPanel();
        bookingStkLabel = new javax.swing.JLabel();
        sbookingDistEpbTableToolBar = new com.solrolin.epbdtm.util.EpbTableToolBar();
        sbookingDistScrollPane = new javax.swing.JScrollPane();
        sbookingDistTable = new javax.swing.JTable();
        attributeTaskPaneContainer = new org.jdesktop.swingx.JXTaskPaneContainer();
        attributeTaskPane = new org.jdesktop.swingx.JXTaskPane();
        attributePanel = new javax.swing.JPanel();
        attributeMatrixPanel = new com.solrolin.epbrui.AttributeMatrixPanel();
        buttonPanel = new javax.swing.JPanel();
        dualLabel9 = new javax.swing.JLabel();
        confirmButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();
        viewButton = new javax.swing.JButton();
        pictureLabel = new javax.swing.JLabel();
        dualLabel10 = new javax.swing.JLabel();

        // The frame can be closed, iconified, maximised and resized. Closing goes through the
        // listener added below.
        setClosable(true);
        // Closing is handled by formInternalFrameClosing, which cleans up the table models and
        // then disposes the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        setIconifiable(true);
        setMaximizable(true);
        setResizable(true);
        setTitle("SBOOKINGSUBMIT");
        // A preferred size of 800 by 650, matching mainPanel. pack at the end sizes the frame from
        // these preferred sizes.
        setPreferredSize(new java.awt.Dimension(800, 650));
        // Only the closing event has a handler, and the other frame events do nothing.
        addInternalFrameListener(new javax.swing.event.InternalFrameListener() {
            public void internalFrameOpened(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameClosing(javax.swing.event.InternalFrameEvent evt) {
                formInternalFrameClosing(evt);
            }
            public void internalFrameClosed(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameIconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeiconified(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameActivated(javax.swing.event.InternalFrameEvent evt) {
            }
            public void internalFrameDeactivated(javax.swing.event.InternalFrameEvent evt) {
            }
        });

        mainPanel.setPreferredSize(new java.awt.Dimension(800, 650));

        innerVerticalSplitPane.setBorder(null);
        // The divider at 41 pixels leaves room for the query strip, whose scroll pane prefers a
        // height of 37.
        innerVerticalSplitPane.setDividerLocation(41);
        innerVerticalSplitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        queryJScrollPane.setPreferredSize(new java.awt.Dimension(762, 37));

        queryJPanel.setPreferredSize(new java.awt.Dimension(760, 32));

        bookIdLabel.setFont(new java.awt.Font("SansSerif", 1, 12)); // NOI18N
        bookIdLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        bookIdLabel.setText("Book Id:");

        bookIdTextField.setFont(new java.awt.Font("SansSerif", 0, 12)); // NOI18N
        bookIdTextField.setMinimumSize(new java.awt.Dimension(6, 23));
        bookIdTextField.setName("stkIdTextField"); // NOI18N
        bookIdTextField.setPreferredSize(new java.awt.Dimension(6, 23));

        // The name field is read-only and only shows the value that the binding below derives.
        bookNameTextField.setEditable(false);
        bookNameTextField.setFont(new java.awt.Font("SansSerif", 0, 12)); // NOI18N
        bookNameTextField.setMinimumSize(new java.awt.Dimension(6, 23));
        bookNameTextField.setName("accIdTextField"); // NOI18N
        bookNameTextField.setPreferredSize(new java.awt.Dimension(6, 23));

        // The booking name field follows the Book Id text. Its value is read through the booking
        // name post-query converter, and is never written back.
        org.jdesktop.beansbinding.Binding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ, bookIdTextField, org.jdesktop.beansbinding.ELProperty.create("${text}"), bookNameTextField, org.jdesktop.beansbinding.BeanProperty.create("text"));
        binding.setConverter(com.solrolin.epbpqr.util.PostQueryFactory.createPostQueryConverter(com.solrolin.epbpqr.util.PostQueryFactory.SupportedPostQuery.Sbookmas_Name));
        bindingGroup.addBinding(binding);

        bookIdLovButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/solrolin/app/sbookingsubmit/ui/resources/zoom.png"))); // NOI18N
        // The lookup uses the SBOOKMAS list of values and is tied to bookIdTextField as its
        // first-position value field, the same field the name binding reads.
        bookIdLovButton.setSpecifiedLovId("SBOOKMAS");
        bookIdLovButton.setTextFieldForValueAtPosition1(bookIdTextField);

        queryButton.setFont(new java.awt.Font("Arial", 1, 12)); // NOI18N
        queryButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/solrolin/app/sbookingsubmit/ui/resources/query.gif"))); // NOI18N
        queryButton.setToolTipText("Query");
        queryButton.setMaximumSize(new java.awt.Dimension(23, 23));
        queryButton.setMinimumSize(new java.awt.Dimension(23, 23));
        queryButton.setName("queryButton"); // NOI18N
        queryButton.setPreferredSize(new java.awt.Dimension(23, 23));
        // The query button and the query hot key set up in postInit both run
        // doQueryButtonActionPerformed.
        queryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                queryButtonActionPerformed(evt);
            }
        });

        // One row holds the label, id field, name field, lookup and query button at fixed widths,
        // with dualLabel1 and dualLabel2 stretched across above and below it.
        javax.swing.GroupLayout queryJPanelLayout = new javax.swing.GroupLayout(queryJPanel);
        queryJPanel.setLayout(queryJPanelLayout);
        queryJPanelLayout.setHorizontalGroup(
            queryJPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(queryJPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(queryJPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(dualLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, 788, Short.MAX_VALUE)
                    .addGroup(queryJPanelLayout.createSequentialGroup()
                        .addComponent(bookIdLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 60, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(bookIdTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(2, 2, 2)
                        .addComponent(bookNameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 150, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(2, 2, 2)
                        .addComponent(bookIdLovButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(2, 2, 2)
                        .addComponent(queryButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 442, Short.MAX_VALUE))
                    .addComponent(dualLabel2, javax.swing.GroupLayout.DEFAULT_SIZE, 788, Short.MAX_VALUE))
                .addGap(0, 0, 0))
        );
        queryJPanelLayout.setVerticalGroup(
            queryJPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(queryJPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(dualLabel1)
                .addGap(4, 4, 4)
                .addGroup(queryJPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(queryJPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                        .addComponent(bookIdTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(bookNameTextField, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(bookIdLovButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(queryButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(bookIdLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(5, 5, 5)
                .addComponent(dualLabel2))
        );

        queryJScrollPane.setViewportView(queryJPanel);

        innerVerticalSplitPane.setTopComponent(queryJScrollPane);
        queryJScrollPane.getAccessibleContext().setAccessibleParent(innerVerticalSplitPane);

        // The lower half holds the distribution table with its toolbar, the attribute pane and the
        // button strip.
        leftPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(0));

        bookingStkLabel.setFont(new java.awt.Font("SansSerif", 1, 12)); // NOI18N
        bookingStkLabel.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
        bookingStkLabel.setText("Booking Stock:");
        bookingStkLabel.setMaximumSize(new java.awt.Dimension(150, 23));
        bookingStkLabel.setMinimumSize(new java.awt.Dimension(150, 23));
        bookingStkLabel.setPreferredSize(new java.awt.Dimension(150, 23));

        // A plain empty model. postInit installs the online data model on this table and casts the
        // result to EpbTableModel.
        sbookingDistTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        sbookingDistScrollPane.setViewportView(sbookingDistTable);

        attributeTaskPaneContainer.setBorder(null);

        attributeTaskPane.setTitle("Attributes");
        // The pane starts collapsed and opens only when the selection listener shows a matrix.
        attributeTaskPane.setCollapsed(true);
        attributeTaskPane.setFont(new java.awt.Font("SansSerif", 1, 12)); // NOI18N
        attributeTaskPaneContainer.add(attributeTaskPane);

        // The attribute panel prefers 100 by 130 pixels, and the matrix panel stretches to fill
        // it.
        attributePanel.setPreferredSize(new java.awt.Dimension(100, 130));

        javax.swing.GroupLayout attributePanelLayout = new javax.swing.GroupLayout(attributePanel);
        attributePanel.setLayout(attributePanelLayout);
        attributePanelLayout.setHorizontalGroup(
            attributePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 786, Short.MAX_VALUE)
            .addGroup(attributePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(attributeMatrixPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 786, Short.MAX_VALUE))
        );
        attributePanelLayout.setVerticalGroup(
            attributePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 130, Short.MAX_VALUE)
            .addGroup(attributePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(attributeMatrixPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 130, Short.MAX_VALUE))
        );

        attributeTaskPaneContainer.add(attributePanel);

        buttonPanel.setBorder(javax.swing.BorderFactory.createEtchedBorder(0));

        confirmButton.setFont(new java.awt.Font("SansSerif", 1, 12)); // NOI18N
        confirmButton.setText("Confirm");
        // Confirm starts enabled. Every query and every selection change disable it until a matrix
        // is shown, and with no selection a click returns at once.
        confirmButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                confirmButtonActionPerformed(evt);
            }
        });

        removeButton.setFont(new java.awt.Font("SansSerif", 1, 12)); // NOI18N
        removeButton.setText("Remove");
        removeButton.setEnabled(false);
        removeButton.setMaximumSize(new java.awt.Dimension(80, 23));
        removeButton.setMinimumSize(new java.awt.Dimension(80, 23));
        removeButton.setPreferredSize(new java.awt.Dimension(80, 23));
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });

        viewButton.setFont(new java.awt.Font("SansSerif", 1, 12)); // NOI18N
        viewButton.setText("View Log");
        // View Log fills and opens the assignment summary dialog.
        viewButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                viewButtonActionPerformed(evt);
            }
        });

        // The picture label is opaque with an etched border and is laid out at 120 by 120 pixels
        // to the left of the buttons.
        pictureLabel.setAlignmentY(0.0F);
        pictureLabel.setBorder(javax.swing.BorderFactory.createEtchedBorder(0));
        pictureLabel.setIconTextGap(0);
        pictureLabel.setOpaque(true);

        javax.swing.GroupLayout buttonPanelLayout = new javax.swing.GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(buttonPanelLayout.createSequentialGroup()
                        .addGap(0, 0, 0)
                        .addComponent(pictureLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 388, Short.MAX_VALUE)
                        .addComponent(viewButton, javax.swing.GroupLayout.PREFERRED_SIZE, 110, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(2, 2, 2)
                        .addComponent(confirmButton, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(2, 2, 2)
                        .addComponent(removeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 80, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(dualLabel9, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 782, Short.MAX_VALUE)
                    .addComponent(dualLabel10, javax.swing.GroupLayout.DEFAULT_SIZE, 782, Short.MAX_VALUE))
                .addGap(0, 0, 0))
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(buttonPanelLayout.createSequentialGroup()
                .addComponent(dualLabel9, javax.swing.GroupLayout.PREFERRED_SIZE, 0, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0)
                .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.CENTER)
                        .addComponent(removeButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(confirmButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addComponent(viewButton, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addComponent(pictureLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 120, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(0, 0, 0)
                .addComponent(dualLabel10))
        );

        javax.swing.GroupLayout leftPanelLayout = new javax.swing.GroupLayout(leftPanel);
        leftPanel.setLayout(leftPanelLayout);
        leftPanelLayout.setHorizontalGroup(
            leftPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, leftPanelLayout.createSequentialGroup()
                .addComponent(bookingStkLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 90, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sbookingDistEpbTableToolBar, javax.swing.GroupLayout.DEFAULT_SIZE, 692, Short.MAX_VALUE))
            .addComponent(sbookingDistScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 786, Short.MAX_VALUE)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, leftPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addGroup(leftPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(buttonPanel, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(attributeTaskPaneContainer, javax.swing.GroupLayout.Alignment.LEADING, javax.swing.GroupLayout.DEFAULT_SIZE, 786, Short.MAX_VALUE))
                .addGap(0, 0, 0))
        );
        leftPanelLayout.setVerticalGroup(
            leftPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(leftPanelLayout.createSequentialGroup()
                .addGroup(leftPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(sbookingDistEpbTableToolBar, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(bookingStkLabel, javax.swing.GroupLayout.PREFERRED_SIZE, 23, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(2, 2, 2)
                .addComponent(sbookingDistScrollPane, javax.swing.GroupLayout.DEFAULT_SIZE, 227, Short.MAX_VALUE)
                .addGap(2, 2, 2)
                .addComponent(attributeTaskPaneContainer, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(2, 2, 2)
                .addComponent(buttonPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addGap(0, 0, 0))
        );

        // The lower panel fills the split pane below the divider.
        innerVerticalSplitPane.setBottomComponent(leftPanel);

        javax.swing.GroupLayout mainPanelLayout = new javax.swing.GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(innerVerticalSplitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 790, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );
        mainPanelLayout.setVerticalGroup(
            mainPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(mainPanelLayout.createSequentialGroup()
                .addGap(0, 0, 0)
                .addComponent(innerVerticalSplitPane, javax.swing.GroupLayout.DEFAULT_SIZE, 615, Short.MAX_VALUE)
                .addGap(0, 0, 0))
        );

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 790, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(mainPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 615, Short.MAX_VALUE)
        );

        // Binding starts here, after every component exists, so from now on the name field follows
        // the id text.
        bindingGroup.bind();

        // pack sizes the frame to the preferred sizes set above.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Closing always goes through doFormWindowClosing, because the default close operation does
     * nothing.
     */
    private void formInternalFrameClosing(javax.swing.event.InternalFrameEvent evt) {//GEN-FIRST:event_formInternalFrameClosing
        doFormWindowClosing();
    }//GEN-LAST:event_formInternalFrameClosing

    private void queryButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_queryButtonActionPerformed
        doQueryButtonActionPerformed();
    }//GEN-LAST:event_queryButtonActionPerformed

    /**
     * Confirm runs doConfirmButtonActionPerformed on the current selection.
     */
    private void confirmButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_confirmButtonActionPerformed
        doConfirmButtonActionPerformed();
    }//GEN-LAST:event_confirmButtonActionPerformed

    private void removeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed
        
    }//GEN-LAST:event_removeButtonActionPerformed

    private void viewButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_viewButtonActionPerformed
        // Opens the summary dialog after refreshing its tables.
        doViewAssignedButtonActionPerformed();
    }//GEN-LAST:event_viewButtonActionPerformed


    // Variables declaration - do not modify//GEN-BEGIN:variables
    public org.jdesktop.swingx.JXTaskPane attributeTaskPane;
    public org.jdesktop.swingx.JXTaskPaneContainer attributeTaskPaneContainer;
    public javax.swing.JLabel bookIdLabel;
    public com.solrolin.epblovext.ui.GeneralLovButton bookIdLovButton;
    public javax.swing.JTextField bookIdTextField;
    public javax.swing.JTextField bookNameTextField;
    public javax.swing.JLabel bookingStkLabel;
    public javax.swing.JButton confirmButton;
    public javax.swing.JLabel dualLabel1;
    public javax.swing.JLabel dualLabel10;
    public javax.swing.JLabel dualLabel2;
    public javax.swing.JLabel dualLabel9;
    public javax.swing.JSplitPane innerVerticalSplitPane;
    public javax.swing.JPanel leftPanel;
    public javax.swing.JPanel mainPanel;
    public javax.swing.JLabel pictureLabel;
    public javax.swing.JButton queryButton;
    private javax.swing.JPanel queryJPanel;
    private javax.swing.JScrollPane queryJScrollPane;
    public javax.swing.JButton removeButton;
    public com.solrolin.epbdtm.util.EpbTableToolBar sbookingDistEpbTableToolBar;
    public javax.swing.JScrollPane sbookingDistScrollPane;
    /**
     * The distribution table. postInit installs the online model on it and attaches the selection
     * listener to its selection model.
     */
    public javax.swing.JTable sbookingDistTable;
    public javax.swing.JButton viewButton;
    public javax.swing.JPanel attributePanel;
    public com.solrolin.epbrui.AttributeMatrixPanel attributeMatrixPanel;
    public javax.swing.JPanel buttonPanel;
    /**
     * Created and bound in initComponents, then passed to the script generation function in
     * postInit.
     */
    private org.jdesktop.beansbinding.BindingGroup bindingGroup;
    // End of variables declaration//GEN-END:variables
}
