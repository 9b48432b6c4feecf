/*
 * Edits one row in place, in a fixed order: the UPDATE privilege check, reading every property
 * from the bean copy, the modal dialog, the cancel check, one EDIT_GLDTL call and then the
 * write-back. update is the only entry point, and each step returns early when it fails, so later
 * steps see only a row that passed the earlier ones. Values flow from the bean into a key map for
 * the dialog. The dialog's getters then feed both the caret-joined request string and the
 * setProperty calls, which keeps what is sent and what is stored the same. The row's original
 * blockDate is the one value carried past the dialog; it is used whenever the edited flag is not
 * Y. postInit runs once, from the constructor, to give the action its name and icon and to set the
 * superclass flag.
 */
package com.solrolin.app.gldtl;

import com.bririren.ap.ReturnValueManager;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.SingleSelectUpdateAction;
import com.bririren.framework.View;
import com.bririren.persistence.utl.BusinessUtility;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbwsc.EpbWebServiceConsumer;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Edits one GL detail row through a modal dialog. The changes go to the EDIT_GLDTL web service and
 * are copied back onto the bean only after the service answers OK.
 */
public class GldtlEditAction extends SingleSelectUpdateAction {
    
    private static final Log LOG = LogFactory.getLog(GldtlEditAction.class);
    
    /**
     * These are bean property names read through PropertyUtils and written through BeanUtils. Each
     * one read below must resolve on the bean, or the read fails and the edit ends before the
     * dialog opens.
     */
    private static final String PROPERTY_REC_KEY = "recKey";
    private static final String PROPERTY_BLOCK_FLG = "blockFlg";
    private static final String PROPERTY_ITEM_REF = "itemRef";
    private static final String PROPERTY_DESCRIPTION = "description";
    private static final String PROPERTY_BLOCK_REASON = "blockReason";
    private static final String PROPERTY_BLOCK_USER_ID = "blockUserId";
    private static final String PROPERTY_BLOCK_DATE = "blockDate";
    private static final String PROPERTY_TIME_STAMP = "timeStamp";
    private static final String PROPERTY_ANA_ID1 = "anaId1";
    private static final String PROPERTY_ANA_ID2 = "anaId2";
    private static final String PROPERTY_ANA_ID3 = "anaId3";
    private static final String PROPERTY_ANA_ID4 = "anaId4";
    private static final String PROPERTY_ANA_ID5 = "anaId5";
    private static final String PROPERTY_ANA_ID6 = "anaId6";
    private static final String PROPERTY_ANA_ID7 = "anaId7";
    private static final String PROPERTY_ANA_ID8 = "anaId8";
    private static final String PROPERTY_ANA_ID9 = "anaId9";
    private static final String PROPERTY_ANA_ID10 = "anaId10";
    private static final String PROPERTY_PROJ_ID = "projId";
    private static final String PROPERTY_DEPT_ID = "deptId";
    private static final String PROPERTY_CS_ID = "csId";
    private static final String PROPERTY_CURR_SRC_AMT = "currSrcAmt";
    private static final String PROPERTY_SRC_AMT = "srcAmt";
    private static final String PROPERTY_PAY_REF = "payRef";
    private static final String PROPERTY_REF1 = "ref1";
    private static final String PROPERTY_REF2 = "ref2";
    private static final String PROPERTY_REF3 = "ref3";
    private static final String PROPERTY_REF4 = "ref4";
    private static final String PROPERTY_REMARK = "remark";
    private static final String PROPERTY_EMP_ID = "empId";
    
    /**
     * This is compared with equals against the dialog's flag, so only a Character Y counts as
     * blocked. A String Y would not match.
     */
    private static final Character YES = new Character('Y');
    /**
     * Sent in place of a null amount or a null block date, so the key is followed by nothing
     * rather than by the text null.
     */
    private static final String EMPTY = "";
    /**
     * Message id the service must return for the edit to count. It is compared with equals, so
     * case matters and a null id fails.
     */
    private static final String OK = "OK";
    
    /**
     * Supplies the action name and the user messages. A missing key makes getString throw, which
     * in postInit would fail construction and inside update would only be logged.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("gldtl", BundleControl.getAppBundleControl());
    
    /**
     * The block argument is only handed to the superclass; postInit then sets the name, the icon
     * and the record-control flag.
     */
    public GldtlEditAction(View compoundView, Block block) {
        super(compoundView, block);
        postInit();
    }
    
    /**
     * Works on a copy of the selected row. A null bean or a missing application home returns
     * silently. Without the UPDATE privilege the user is told and nothing else happens.
     */
    public void update(Object beanCopyToUpdate) {
        
        // Any Throwable that escapes the steps below, such as a failed setProperty or date parse,
        // reaches the last catch and is only logged, so the user gets no error dialog.
        try {     
        
            if (beanCopyToUpdate == null) {
                return;
            }
            
            // Used for the privilege check and as the blocking user id, while the service call
            // itself takes its charset, site and user from EpbSharedObjects.
            ApplicationHome applicationHome = super.getApplicationHome();
            if (applicationHome == null) {
                return;
            }

            // The check runs before any property is read, so a user without the UPDATE right never
            // sees the dialog or causes a request.
            if (!BusinessUtility.checkPrivilege(applicationHome.getUserId(), applicationHome.getLocId(), applicationHome.getAppCode(), "UPDATE")) {
                JOptionPane.showMessageDialog(null, bundle.getString("MESSAGE_NO_PRI_TO_EDIT"),
                        (String) getValue(javax.swing.Action.NAME), JOptionPane.INFORMATION_MESSAGE);
                return ;
            }
            
            // A single formatter serves both the date sent to the server and the date stored on
            // the bean, which keeps the two consistent.
            final SimpleDateFormat yyyyMMddSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            
            // They are declared final outside the try so they are definitely assigned after it.
            // The catch returns, so later code runs only when every one of them was read.
            final BigDecimal recKey;
            final Character blockFlg;
            final String itemRef;
            final String description;
            final Date blockDate;
            final String blockUserId;
            final String blockReason;
            final String timeStamp;
            final String anaId1;
            final String anaId2;
            final String anaId3;
            final String anaId4;
            final String anaId5;
            final String anaId6;
            final String anaId7;
            final String anaId8;
            final String anaId9;
            final String anaId10;
            final String deptId;
            final String projId;
            final String csId;
            final BigDecimal currSrcAmt;
            final BigDecimal srcAmt;
            final String payRef;
            final String ref1;
            final String ref2;
            final String ref3;
            final String ref4;
            final String remark;
            final String empId;
                    
            // All properties are read before the dialog opens. Any failure, including a value of
            // an unexpected type failing its cast, aborts the edit with nothing shown and nothing
            // sent.
            try {
                recKey = (BigDecimal) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_REC_KEY);
                // blockFlg must be a Character on the bean. It goes to the dialog unchanged, and
                // only the flag the dialog returns is compared with YES.
                blockFlg = (Character) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_BLOCK_FLG);
                itemRef = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_ITEM_REF);
                description = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_DESCRIPTION);
                // The original block date is kept because it is reused when the edited flag is not
                // Y, both in the request and in the write-back.
                blockDate = (Date) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_BLOCK_DATE);
                blockUserId = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_BLOCK_USER_ID);
                blockReason = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_BLOCK_REASON);
                // timeStamp goes only to the dialog. It is not part of the request and is not
                // written back.
                timeStamp = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_TIME_STAMP);
                anaId1 = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_ANA_ID1);
                anaId2 = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_ANA_ID2);
                anaId3 = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_ANA_ID3);
                anaId4 = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_ANA_ID4);
                anaId5 = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_ANA_ID5);
                anaId6 = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_ANA_ID6);
                anaId7 = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_ANA_ID7);
                anaId8 = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_ANA_ID8);
                anaId9 = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_ANA_ID9);
                anaId10 = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_ANA_ID10);
                deptId = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_DEPT_ID);
                projId = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_PROJ_ID);
                csId = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_CS_ID);
                // Both amounts must be BigDecimal on the bean; they are passed to the dialog as
                // they are.
                currSrcAmt = (BigDecimal) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_CURR_SRC_AMT);
                srcAmt = (BigDecimal) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_SRC_AMT);
                payRef = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_PAY_REF);
                ref1 = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_REF1);
                ref2 = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_REF2);
                ref3 = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_REF3);
                ref4 = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_REF4);
                remark = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_REMARK);
                empId = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_EMP_ID);
            } catch (Exception ex) {
                LOG.error("error getting properties", ex);
                return ;
            }
            
            // The row's current values are passed to the dialog under column-style keys so it can
            // open pre-filled.
            Map<String, Object> parameterMap = new HashMap<String, Object>();
            // A HashMap accepts null values, so every key is present even when the row leaves a
            // field empty.
            parameterMap.put("REC_KEY", recKey);
            parameterMap.put("BLOCK_FLG", blockFlg);
            parameterMap.put("ITEM_REF", itemRef);
            parameterMap.put("BLOCK_REASON", blockReason);
            parameterMap.put("BLOCK_USER_ID", blockUserId);
            parameterMap.put("DESCRIPTION", description);
            parameterMap.put("TIME_STAMP", timeStamp);
            parameterMap.put("BLOCK_DATE", blockDate);
            parameterMap.put("ANA_ID1", anaId1);
            parameterMap.put("ANA_ID2", anaId2);
            parameterMap.put("ANA_ID3", anaId3);
            parameterMap.put("ANA_ID4", anaId4);
            parameterMap.put("ANA_ID5", anaId5);
            parameterMap.put("ANA_ID6", anaId6);
            parameterMap.put("ANA_ID7", anaId7);
            parameterMap.put("ANA_ID8", anaId8);
            parameterMap.put("ANA_ID9", anaId9);
            parameterMap.put("ANA_ID10", anaId10);
            parameterMap.put("DEPT_ID", deptId);
            parameterMap.put("PROJ_ID", projId);
            parameterMap.put("CS_ID", csId);
            parameterMap.put("CURR_SRC_AMT", currSrcAmt);
            parameterMap.put("SRC_AMT", srcAmt);
            parameterMap.put("PAY_REF", payRef);
            parameterMap.put("REF1", ref1);
            parameterMap.put("REF2", ref2);
            parameterMap.put("REF3", ref3);
            parameterMap.put("REF4", ref4);
            parameterMap.put("REMARK", remark);
            parameterMap.put("EMP_ID", empId);
        
            // The view is built from the map but shown only after it is placed in the JDialog
            // below. The getters read after setVisible returns give whatever the user left in it.
            final GldtlEditDialog view = new GldtlEditDialog(applicationHome, parameterMap);
            
            // windowClosed fires only after the dialog is disposed, and cleanup of the view is
            // deferred until then.
            final WindowListener windowListener = new WindowAdapter() {

                @Override
                public void windowClosed(WindowEvent e) {
                    // The listener removes itself before cleanup, so a later windowClosed event on
                    // the same window cannot run cleanup a second time.
                    e.getWindow().removeWindowListener(this);
                    view.cleanup();
                }
            };
            // The dialog is modal with no owner, so setVisible(true) blocks until the dialog is
            // disposed, and every line after it runs once editing has ended. DO_NOTHING_ON_CLOSE
            // sends the window close button through the view's cancel action instead of closing
            // the dialog directly.
            final JDialog dialog = new JDialog((Frame) null, null, true);
            dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
            dialog.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    // The action is called with a null event, so it must not depend on its
                    // argument, and whether the dialog closes is decided by that action.
                    view.getCancelAction().actionPerformed(null);
                }
            });
            dialog.addWindowListener(windowListener);
            // The view becomes the dialog's only content. pack sizes the dialog to the view's
            // preferred size before setLocationRelativeTo(null) centres it on the screen.
            dialog.getContentPane().add(view);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
            // dispose releases the dialog's native resources and produces the windowClosed event
            // that triggers the view's cleanup.
            dialog.dispose();
            dialog.removeAll();   
            
            // After a cancel nothing is sent to the server and the bean keeps its original values.
            if (view.isCancelled()) {
                return ;
            }
            
            // The request's charset, site and user come from EpbSharedObjects, while BLOCK_USER_ID
            // inside the parameter comes from the application home. These are two separate sources
            // for a user id.
            String charset = EpbSharedObjects.getCharset();
            String siteNum = EpbSharedObjects.getSiteNum();
            String homeUserId = EpbSharedObjects.getUserId();
            // Parameters are key^=^value pairs joined by ^. BLOCK_USER_ID is always the current
            // user, whatever the flag. BLOCK_DATE is today when the flag is Y; otherwise it is the
            // row's original block date, or empty when that is null. Null amounts are sent as
            // empty, while null text fields concatenate as the text null.
            String parameter = "REC_KEY^=^" + recKey + "^"
                    + "BLOCK_FLG^=^" + view.getBlockFlg() + "^"
                    + "ITEM_REF^=^" + view.getItemRef() + "^"
                    + "BLOCK_REASON^=^" + view.getBlockReason() + "^"
                    + "BLOCK_USER_ID^=^" + applicationHome.getUserId() + "^"
                    + "BLOCK_DATE^=^" + (YES.equals(view.getBlockFlg()) ? yyyyMMddSimpleDateFormat.format(new Date()) : blockDate == null ? EMPTY : yyyyMMddSimpleDateFormat.format(blockDate)) + "^"
                    + "DESCRIPTION^=^" + view.getDescription() + "^"
                    + "ANA_ID1^=^" + view.getAnaId1() + "^"
                    + "ANA_ID2^=^" + view.getAnaId2() + "^"
                    + "ANA_ID3^=^" + view.getAnaId3() + "^"
                    + "ANA_ID4^=^" + view.getAnaId4() + "^"
                    + "ANA_ID5^=^" + view.getAnaId5() + "^"
                    + "ANA_ID6^=^" + view.getAnaId6() + "^"
                    + "ANA_ID7^=^" + view.getAnaId7() + "^"
                    + "ANA_ID8^=^" + view.getAnaId8() + "^"
                    + "ANA_ID9^=^" + view.getAnaId9() + "^"
                    + "ANA_ID10^=^" + view.getAnaId10() + "^"
                    + "DEPT_ID^=^" + view.getDeptId() + "^"
                    + "PROJ_ID^=^" + view.getProjId() + "^"
                    + "CS_ID^=^" + view.getCsId() + "^"
                    + "CURR_SRC_AMT^=^" + (view.getCurrSrcAmt() == null ? EMPTY : view.getCurrSrcAmt()) + "^"
                    + "SRC_AMT^=^" + (view.getSrcAmt() == null ? EMPTY : view.getSrcAmt()) + "^"
                    + "PAY_REF^=^" + view.getPayRef() + "^"
                    + "REF1^=^" + view.getRef1() + "^"
                    + "REF2^=^" + view.getRef2() + "^"
                    + "REF3^=^" + view.getRef3() + "^"
                    + "REF4^=^" + view.getRef4() + "^"
                    + "REMARK^=^" + view.getRemark() + "^"
                    + "EMP_ID^=^" + view.getEmpId();

            // The arguments are the charset, the fixed names commonWsAction, EDIT_GLDTL and GLDTL,
            // then site, org, location and user, then the parameter string; the nine trailing
            // arguments are null. For a row edited with flag Y on the current day, the string
            // carries BLOCK_DATE^=^ followed by that day in yyyy-MM-dd form.
            ReturnValueManager returnValueManager = new EpbWebServiceConsumer().consumeCommonWsInterface(charset, "commonWsAction", "EDIT_GLDTL", "GLDTL", siteNum, EpbSharedObjects.getOrgId(), EpbSharedObjects.getLocId(), homeUserId, parameter, null, null, null, null, null, null, null, null, null);           
            // When the service fails or does not answer OK, the method returns silently and the
            // bean is left unchanged.
            if (!EpbWebServiceConsumer.isResponsive(returnValueManager) || !EpbWebServiceConsumer.isPositiveResponse(returnValueManager)) {
                return;
            }
            if (!OK.equals(returnValueManager.getMsgID())) {
                return;
            }
                   
            // Only the fields the dialog can change, plus the blocking user and date, are written
            // back. REC_KEY and TIME_STAMP keep the values they had when the row was loaded.
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_BLOCK_FLG, view.getBlockFlg());
            // BeanUtils.setProperty converts each value to the property's type before calling the
            // setter. If one call throws, the fields set before it stay changed while the rest
            // keep their old values, and the outer catch only logs the error.
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_ITEM_REF, view.getItemRef());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_BLOCK_REASON, view.getBlockReason());
            // The blocking user is replaced by the current user on every successful edit, even
            // when the flag is not Y, so the bean agrees with BLOCK_USER_ID in the request.
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_BLOCK_USER_ID, applicationHome.getUserId());
            // Formatting and then parsing with yyyy-MM-dd drops the time of day. A block made at
            // 14:35 stores today at 00:00, which matches the date string sent to the server.
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_BLOCK_DATE, YES.equals(view.getBlockFlg()) ? yyyyMMddSimpleDateFormat.parse(yyyyMMddSimpleDateFormat.format(new Date())) : blockDate);            
            // Text fields are written exactly as the dialog returns them, so a null from the view
            // becomes null on the bean, although the request carried the text null for it.
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_DESCRIPTION, view.getDescription());            
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_ANA_ID1, view.getAnaId1());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_ANA_ID2, view.getAnaId2());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_ANA_ID3, view.getAnaId3());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_ANA_ID4, view.getAnaId4());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_ANA_ID5, view.getAnaId5());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_ANA_ID6, view.getAnaId6());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_ANA_ID7, view.getAnaId7());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_ANA_ID8, view.getAnaId8());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_ANA_ID9, view.getAnaId9());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_ANA_ID10, view.getAnaId10());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_DEPT_ID, view.getDeptId());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_PROJ_ID, view.getProjId());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_CS_ID, view.getCsId());
            // An amount left null in the dialog stays null on the bean, although the request sent
            // it as empty.
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_CURR_SRC_AMT, view.getCurrSrcAmt());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_SRC_AMT, view.getSrcAmt());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_PAY_REF, view.getPayRef());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_REF1, view.getRef1());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_REF2, view.getRef2());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_REF3, view.getRef3());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_REF4, view.getRef4());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_REMARK, view.getRemark());
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_EMP_ID, view.getEmpId());
            
            // Shown only after every setProperty call has succeeded, so this message means the
            // bean now holds what the server accepted.
            JOptionPane.showMessageDialog(null, bundle.getString("MESSAGE_EDIT_SUCCEEDED"),
                    (String) getValue(javax.swing.Action.NAME), JOptionPane.INFORMATION_MESSAGE);
        } catch (Throwable ex) {
            // Covers every step from the privilege check to the write-back. The stack trace goes
            // to the log, and nothing is shown to the user.
            LOG.error("error editing", ex);
        }
    }
    
    /**
     * Called once from the constructor, before the action can be invoked.
     */
    private void postInit() {
        super.byPassRecordControl = true;
        putValue(javax.swing.Action.NAME, bundle.getString("ACTION_EDIT"));
        // getResource returns null when the image is not on the classpath, and ImageIcon then
        // throws on the null URL, which fails construction of the action.
        putValue(javax.swing.Action.SMALL_ICON, new ImageIcon(getClass().getResource("/com/solrolin/app/gldtl/resource/edit16_2.png")));
    }    
    
}
