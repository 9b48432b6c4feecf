package com.solrolin.app.user;

import com.bririren.ap.ReturnValueManager;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.SingleSelectUpdateAction;
import com.bririren.framework.View;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbwsc.EpbWebServiceConsumer;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.WindowConstants;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EpUserPwdContEditAction extends SingleSelectUpdateAction {

    @Override
    public void update(Object beanCopyToUpdate) {
        try { 
            // A null selection or a missing application home ends the call without doing anything.
            if (beanCopyToUpdate == null) {
                return;
            }
            ApplicationHome applicationHome = super.getApplicationHome();
            if (applicationHome == null) {
                return;
            }

            String userId;
            Character pwdForceChange;
            Character pwdLockFlg;
            // If the current values cannot be read, the error is logged and the call returns
            // before the dialog is shown.
            try {
                userId = (String) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_USER_ID);
                pwdForceChange = (Character) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_PWD_FORCE_CHANGE);
                pwdLockFlg = (Character) PropertyUtils.getProperty(beanCopyToUpdate, PROPERTY_PWD_LOCK_FLG);
            } catch (Exception ex) {
                LOG.error("error getting properties", ex);
                return;
            }
            Map<String, Object> parameterMap = new HashMap<String, Object>();
            parameterMap.put("USER_ID", userId);
            parameterMap.put("PWD_FORCE_CHANGE", pwdForceChange);
            parameterMap.put("PWD_LOCK_FLG", pwdLockFlg);

            final EpUserPwdContEditView view = new EpUserPwdContEditView(applicationHome, parameterMap);
            WindowListener windowListener = new WindowAdapter() {

                @Override
                public void windowClosed(WindowEvent e) {
                    e.getWindow().removeWindowListener(this);
                    view.cleanup();
                }
            };
            final JDialog dialog = new JDialog((Frame) null, null, true);
            // Closing the window runs the view's cancel action, so the view records the close as a
            // cancellation.
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            dialog.addWindowListener(new WindowAdapter() {

                @Override
                public void windowClosing(WindowEvent e) {
                    view.getCancelAction().actionPerformed(null);
                }
            });
            dialog.addWindowListener(windowListener);
            dialog.getContentPane().add(view);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            // The dialog is modal, so this call blocks until it closes. Everything below runs
            // after the user has finished with it.
            dialog.setVisible(true);
            dialog.removeAll();

            // A cancelled dialog leads to no web service call and leaves the bean unchanged.
            if (view.isCancelled()) {
                return;
            }
            Character newPwdForceChange = view.getPwdForceChange();
            Character newPwdLockFlg = view.getPwdLockFlg();
            String charset;
            String comId;
            String orgId;
            String locId;
            String actionUserId;
            String actionId;
            String itmClass;
            String itmType;
            String itmCode;
            String itmRev;
            String paramParams;
            String paramNumber;
            String paramDate;
            String paramInteger;
            String paramString;
            String paramNumber2;
            String paramDate2;
            Object paramCompulsory;
            charset = applicationHome.getCharset();
            comId = EpbSharedObjects.getSiteNum();
            orgId = applicationHome.getOrgId();
            locId = applicationHome.getLocId();
            actionUserId = applicationHome.getUserId();
            actionId = "EDIT";
            itmClass = "USER";
            itmType = null;
            itmCode = null;
            itmRev = null;
            // Each pair is written as name^=^value and the pairs are joined by ^. For example:
            // USER_ID^=^U1^PWD_FORCE_CHANGE^=^Y^PWD_LOCK_FLG^=^N. A null flag is written as the
            // text null.
            paramParams = "USER_ID^=^" + userId + "^PWD_FORCE_CHANGE^=^" + newPwdForceChange + "^PWD_LOCK_FLG^=^" + newPwdLockFlg;
            paramNumber = null;
            paramDate = null;
            paramInteger = null;
            paramString = null;
            paramNumber2 = null;
            paramDate2 = null;
            paramCompulsory = null;
            EpbWebServiceConsumer wsc = new EpbWebServiceConsumer();
            ReturnValueManager returnValueManager = wsc.consumeCommonWsInterface(
                    charset, "commonWsAction",
                    actionId, itmClass,
                    comId, orgId, locId, actionUserId,
                    paramParams, paramCompulsory,
                    itmCode, itmType, itmRev,
                    paramString, paramInteger,
                    paramNumber, paramNumber2,
                    paramDate, paramDate2);
            // No response, a negative response, or any message ID other than OK all return without
            // a message. The bean keeps its old values in each case.
            if (!EpbWebServiceConsumer.isResponsive(returnValueManager)) {
                return;
            }
            if (!EpbWebServiceConsumer.isPositiveResponse(returnValueManager)) {
                return;
            }

            if (!OK.equals(returnValueManager.getMsgID())) {
                return;
            }

            // The bean is changed only after the server has confirmed, so the shown row never runs
            // ahead of the stored data.
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_PWD_FORCE_CHANGE,newPwdForceChange);
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_PWD_LOCK_FLG,newPwdLockFlg);

            JOptionPane.showMessageDialog(null, bundle.getString("MESSAGE_DONE"), (String) getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);
        } catch (Throwable throwable) {
            LOG.error("error editing", throwable);
            JOptionPane.showMessageDialog(null, String.valueOf(throwable), (String) getValue(Action.NAME), JOptionPane.ERROR_MESSAGE);
        }
    }

    private void postInit() {
        super.byPassRecordControl = true;
        putValue(Action.NAME, bundle.getString("ACTION_EDIT"));
        // The icon must be on the classpath at this path.
        putValue(Action.SMALL_ICON, new ImageIcon(this.getClass().getResource("/com/solrolin/app/user/resource/edit16_2.png")));
    }

    private static final Log LOG = LogFactory.getLog(EpUserPwdContEditAction.class);
    private static final String PROPERTY_USER_ID = "userId";
    private static final String PROPERTY_PWD_FORCE_CHANGE = "pwdForceChange";
    private static final String PROPERTY_PWD_LOCK_FLG = "pwdLockFlg";
    private static final String OK = "OK";

    private final ResourceBundle bundle = ResourceBundle.getBundle(
            "user", BundleControl.getAppBundleControl());

    public EpUserPwdContEditAction(View compoundView, Block block) {
        super(compoundView, block);
        postInit();
    }
}
