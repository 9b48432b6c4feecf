/*
 * Edits one selected user's password controls. It reads the user ID and the two flags from the
 * selected bean copy and shows them in a modal EpUserPwdContEditView. On OK it sends the new flags
 * to the common web service as an EDIT for USERNOADMIN. Only when the service answers with message
 * ID OK are the new flags written back into the bean copy and a done message shown. Each early
 * exit leaves the bean copy unchanged, and any Throwable is logged and shown as an error dialog.
 */
package com.solrolin.app.usernoadmin;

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

    public EpUserPwdContEditAction(View compoundView, Block block) {
        super(compoundView, block);
        postInit();
    }

    /**
     * Returns quietly when there is no bean or no application home. A failure reading any of the
     * three properties is logged and also ends the edit before any dialog opens.
     */
    public void update(Object beanCopyToUpdate) {
        try {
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
            final WindowListener windowListener = new WindowAdapter() {

                public void windowClosed(WindowEvent e) {
                    e.getWindow().removeWindowListener(this);
                    view.cleanup();
                }
            };
            // Modal dialog with no owner and no title. setVisible(true) below blocks until the
            // view disposes it, so every step after that call runs only once the user has chosen.
            final JDialog dialog = new JDialog((Frame) null, null, true);
            dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            // The close box is routed through the view's cancel action, so closing the window is
            // treated exactly like pressing Cancel.
            dialog.addWindowListener(new WindowAdapter() {

                public void windowClosing(WindowEvent e) {
                    view.getCancelAction().actionPerformed(null);
                }
            });
            // Runs view.cleanup when the dialog is disposed; removes itself once it has run so
            // it fires only for this showing.
            dialog.addWindowListener(windowListener);
            dialog.getContentPane().add(view);
            dialog.pack();
            dialog.setLocationRelativeTo(null);
            dialog.setVisible(true);
            dialog.removeAll();
            // The view's flag starts true and only its OK action clears it, so every way of
            // closing except OK ends the edit here.
            if (view.isCancelled()) {
                return;
            }
            final Character newPwdForceChange = view.getPwdForceChange();
            final Character newPwdLockFlg = view.getPwdLockFlg();
            String charset = applicationHome.getCharset();
            String siteNum = EpbSharedObjects.getSiteNum();
            String homeUserId = applicationHome.getUserId();
            // For user U1 with force change Y and lock N this builds
            // USER_ID^=^U1^PWD_FORCE_CHANGE^=^Y^PWD_LOCK_FLG^=^N. The user ID is the one read
            // before the dialog opened.
            String parameter = "USER_ID^=^"+userId+"^PWD_FORCE_CHANGE^=^"+newPwdForceChange
                                +"^PWD_LOCK_FLG^=^"+newPwdLockFlg;
            ReturnValueManager returnValueManager = new EpbWebServiceConsumer().consumeCommonWsInterface(
                    charset,
                    "commonWsAction",
                    "EDIT",
                    "USERNOADMIN",
                    siteNum,
                    applicationHome.getOrgId(),
                    applicationHome.getLocId(),
                    homeUserId,
                    parameter,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);
            // No answer, or an answer that is not positive, ends the edit without touching the
            // bean copy.
            if(!EpbWebServiceConsumer.isResponsive(returnValueManager)){
                return;
            }else if(!EpbWebServiceConsumer.isPositiveResponse(returnValueManager)){
                return;
            }
            // Even a positive response must carry message ID OK before the change counts as
            // applied.
            if(!OK.equals(returnValueManager.getMsgID())){
                return;
            }
            // The new flags reach the bean copy only after the service has accepted them, so the
            // record shown matches what was sent.
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_PWD_FORCE_CHANGE, newPwdForceChange);
            BeanUtils.setProperty(beanCopyToUpdate, PROPERTY_PWD_LOCK_FLG, newPwdLockFlg);
            JOptionPane.showMessageDialog(
                    null,
                    bundle.getString("MESSAGE_DONE"),
                    (String) getValue(Action.NAME),
                    JOptionPane.INFORMATION_MESSAGE);
        } catch (Throwable throwable) {
            LOG.error("error editing", throwable);
            JOptionPane.showMessageDialog(null, String.valueOf(throwable), (String) getValue(Action.NAME), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Called from the constructor. It sets the inherited byPassRecordControl flag, takes the
     * action's name from the usernoadmin bundle and loads its icon from a classpath resource.
     */
    private void postInit() {
        super.byPassRecordControl = true;
        putValue(Action.NAME, bundle.getString("ACTION_EDIT"));
        putValue(Action.SMALL_ICON, new ImageIcon(getClass().getResource("/com/solrolin/app/usernoadmin/resource/edit16_2.png")));
    }
    private static final Log LOG = LogFactory.getLog(EpUserPwdContEditAction.class);
    private static final String PROPERTY_USER_ID = "userId";
    private static final String PROPERTY_PWD_FORCE_CHANGE = "pwdForceChange";
    private static final String PROPERTY_PWD_LOCK_FLG = "pwdLockFlg";
    private static final String OK = "OK";
    private final ResourceBundle bundle = ResourceBundle.getBundle("usernoadmin", BundleControl.getAppBundleControl());
}
