/*
 * Opens the "ARAGEENQ" application for the selected bean's customer. act copies the current
 * application home into an ApplicationHomeVariable, builds a parameter map holding the source
 * organisation, location, application code and customer ID, plus a GotoEnquiryActionValueContext,
 * and passes both to callEpbApplication. The constructor sets the action's display name from the
 * "customer" bundle.
 */
package com.solrolin.app.customer;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.SingleSelectAction;
import com.bririren.framework.ValueContext;
import com.bririren.framework.View;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbtls.framework.GotoEnquiryActionValueContext;

import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.Action;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class GoToArageAction extends SingleSelectAction {

    @Override
    public void act(Object bean) {
        // With no selected bean or no application home there is nothing to open, so the action
        // does nothing.
        if (bean == null) {
            return;
        }
        final ApplicationHome applicationHome = super.getApplicationHome();
        if (applicationHome == null) {
            return;
        }
        String custId;
        try {
            // BeanUtils returns the property's string form; a read failure is logged and the
            // target application is not opened.
            custId = BeanUtils.getProperty(bean, PROPERTY_CUST_ID);
        } catch (Exception ex) {
            LOG.error("error getting properties", ex);
            return;
        }
        ApplicationHomeVariable homeVariable = new ApplicationHomeVariable();
        homeVariable.setHomeCharset(applicationHome.getCharset());
        homeVariable.setHomeAppCode(applicationHome.getAppCode());
        homeVariable.setHomeLocId(applicationHome.getLocId());
        homeVariable.setHomeOrgId(applicationHome.getOrgId());
        homeVariable.setHomeUserId(applicationHome.getUserId());
        Map<String, Object> parameters = new HashMap<>();
        // The source values are read back from homeVariable, so they equal those just copied from
        // the application home.
        final String srcOrgId = homeVariable.getHomeOrgId();
        final String srcLocId = homeVariable.getHomeLocId();
        final String srcAppCode = homeVariable.getHomeAppCode();
        parameters.put("SRC_ORG_ID", srcOrgId);
        parameters.put("SRC_LOC_ID", srcLocId);
        parameters.put("SRC_APP_CODE", srcAppCode);
        // Record key and document ID are passed as explicit nulls, so the map holds those keys
        // with null values.
        parameters.put("SRC_REC_KEY", null);
        parameters.put("SRC_DOC_ID", null);
        parameters.put("SRC_CUST_ID", custId);
        final GotoEnquiryActionValueContext context = new GotoEnquiryActionValueContext(srcOrgId, srcLocId, null, custId);
        // The value context is stored under the ValueContext class name as its key.
        parameters.put(ValueContext.class.getName(), context);
        EpbApplicationUtility.callEpbApplication("ARAGEENQ", parameters, homeVariable);
    }

    private void postInit() {
        putValue(Action.NAME, bundle.getString("ACTION_GO_TO_ARAGE"));
    }
    private static final Log LOG = LogFactory.getLog(GoToArageAction.class);
    private static final String PROPERTY_CUST_ID = "custId";
    /**
     * Uses the application bundle control, while the term-ID action uses the library control.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("customer", BundleControl.getAppBundleControl());

    public GoToArageAction(View compoundView, Block block) {
        super(compoundView, block);
        postInit();
    }
}
