/*
 * A Swing action that asks for confirmation, then calls the common web service with action
 * REFRESHEMP for the CUSTOMER app. Only a responsive, positive reply with message id "OK" shows
 * the done dialog. Every other outcome, including any exception, ends silently and is at most
 * logged. Site, org, location and user come from the shared objects; only the charset comes from
 * the application home.
 */
package com.solrolin.app.customer;

import com.bririren.ap.ReturnValueManager;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.ValueContext;
import com.bririren.framework.View;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbwsc.EpbWebServiceConsumer;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomerUpdateEmpAction extends AbstractAction {

    private static final Log LOG = LogFactory.getLog(CustomerUpdateEmpAction.class);
    private static final String OK = "OK";
    /**
     * This resource bundle uses the library bundle control, unlike the validator's application
     * bundle control.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("customer", BundleControl.getLibBundleControl());
    private final ApplicationHome applicationHome;




    @Override
    public void actionPerformed(ActionEvent ae) {
        try {
            // With no application home the action does nothing, not even ask for confirmation.
            if (applicationHome == null) {
                return;
            }

            // The dialog title is the action name set in postInit; any answer but Yes ends the
            // action.
            int decision = JOptionPane.showConfirmDialog(null, bundle.getString("MESSAGE_REFRESH_EMP"), (String) this.getValue(Action.NAME), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
            if (JOptionPane.YES_OPTION != decision) {
                return;
            }

            // REFRESHEMP is sent with no parameters.
            final String params = null;
            final ReturnValueManager returnValueManager =
                    new EpbWebServiceConsumer().consumeCommonWsInterface(
                    applicationHome.getCharset(),
                    "commonWsAction",
                    "REFRESHEMP",
                    "CUSTOMER",
                    EpbSharedObjects.getSiteNum(),
                    EpbSharedObjects.getOrgId(),
                    EpbSharedObjects.getLocId(),
                    EpbSharedObjects.getUserId(),
                    params,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);


            // An unreachable service or a negative reply ends the action without any message to
            // the user.
            if (!EpbWebServiceConsumer.isResponsive(returnValueManager) || !EpbWebServiceConsumer.isPositiveResponse(returnValueManager)) {
                return;
            }

            // A positive reply whose message id is not "OK" also ends silently.
            if (!OK.equals(returnValueManager.getMsgID())) {
                return;
            }

            JOptionPane.showMessageDialog(null, bundle.getString("MESSAGE_DONE"), (String) this.getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);


        } catch (Throwable throwable) {
            LOG.error("error acting", throwable);
        }
    }




    public void initialize(ValueContext[] contexts) {
    }




    public void cleanup() {
    }




    /**
     * The view and block arguments are not stored; the name is set here so it is ready before the
     * action is shown.
     */
    public CustomerUpdateEmpAction(View clientEnquiryView, Block block, ApplicationHome applicationHome) {
        this.applicationHome = applicationHome;

        postInit();
    }




    private void postInit() {
        this.putValue(Action.NAME, bundle.getString("ACTION_UPDATE_EMP"));
    }

}
