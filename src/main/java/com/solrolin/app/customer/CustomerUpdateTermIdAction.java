/*
 * Lets the user pick a new term ID for one selected customer record, sends the change through a
 * common web-service call, and then copies the server's stored values back into the selected bean.
 * update reads termId and recKey from the bean and asks doSelectTermId for a choice from a
 * list-of-values dialog. It stops without a message when the key is not positive, the dialog gives
 * no choice, or the choice is unchanged. After an "OK" reply it pulls the customer row by REC_KEY,
 * writes its term ID and last-update fields into the bean, and merges the pulled entities locally
 * before showing a done message.
 */
package com.solrolin.app.customer;

import com.bririren.ap.ReturnValueManager;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.LOVViewBuilder;
import com.bririren.framework.SingleSelectUpdateAction;
import com.bririren.framework.ValueContext;
import com.bririren.framework.View;
import com.bririren.persistence.lov.LOVBeanMarks;
import com.bririren.pst.entity.Customer;
import com.bririren.rfc.EPBRemoteFunctionCall;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbwsc.EpbWebServiceConsumer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustomerUpdateTermIdAction extends SingleSelectUpdateAction {

    @Override
    public void update(Object beanCopyToUpdate) {
        // Any Throwable from the remote calls, the dialog or the property setters ends up in the
        // outer catch and is only logged, so the user sees no error dialog.
        try {
            final ApplicationHome applicationHome = super.getApplicationHome();
            if (applicationHome == null) {
                return;
            }
            String termId;
            BigDecimal recKey;
            try {
                termId = BeanUtils.getProperty(beanCopyToUpdate, PROPERTY_TERM_ID);
                // recKey must parse as a number; a null or non-numeric property throws here, is
                // logged, and ends the action before any dialog opens.
                recKey = new BigDecimal(BeanUtils.getProperty(beanCopyToUpdate, PROPERTY_REC_KEY));
            } catch (Exception ex) {
                LOG.error("error getting properties", ex);
                return;
            }
            // compareTo returns 0 or 1 when recKey is zero or negative, so a key of 0 is rejected
            // as well as negatives; only keys of 1 or more go on.
            if (BigDecimal.ZERO.compareTo(recKey) >= 0) {
                LOG.info("recKey is less than zero");
                return;
            }
            final String newTermId = doSelectTermId(applicationHome, termId);
            // A cancelled dialog or an empty selection yields null; re-choosing the current term
            // ID would send a change that alters nothing.
            if (newTermId == null || newTermId.equals(termId)) {
                LOG.info("new term ID equal to term ID");
                return;
            }
            // Parameters are caret-delimited name/value pairs; recKey 123 with term "N30" gives
            // "REC_KEY^=^123^TERM_ID^=^N30".
            final String params = "REC_KEY^=^" + recKey + "^TERM_ID^=^" + newTermId;
            final EpbWebServiceConsumer consumer = new EpbWebServiceConsumer();
            final ReturnValueManager returnValueManager = consumer.consumeCommonWsInterface(applicationHome.getCharset(), "commonWsAction", "UPDATETERMID", "CUSTOMER", EpbSharedObjects.getSiteNum(), EpbSharedObjects.getOrgId(), EpbSharedObjects.getLocId(), EpbSharedObjects.getUserId(), params, null, null, null, null, null, null, null, null, null);
            // A missing or non-positive reply ends the action silently, leaving the bean as it
            // was.
            if (!EpbWebServiceConsumer.isResponsive(returnValueManager) || !EpbWebServiceConsumer.isPositiveResponse(returnValueManager)) {
                return;
            }
            // The message ID must equal "OK" exactly; any other ID is treated as not applied.
            if (!OK.equals(returnValueManager.getMsgID())) {
                return;
            }
            // The row is read back so the bean shows the term ID and last-update stamp the server
            // stored, not just the user's choice. If no row comes back, the bean is left unchanged
            // but the done message is still shown.
            final List<Object> onlineEntities = EPBRemoteFunctionCall.pullEntities("SELECT * FROM CUSTOMER WHERE REC_KEY = ?", new Object[]{recKey}, Customer.class);
            if (!onlineEntities.isEmpty()) {
                PropertyUtils.setProperty(beanCopyToUpdate, PROPERTY_TERM_ID, ((Customer) onlineEntities.get(0)).getTermId());
                PropertyUtils.setProperty(beanCopyToUpdate, PROPERTY_LASTUPDATE, ((Customer) onlineEntities.get(0)).getLastupdate());
                PropertyUtils.setProperty(beanCopyToUpdate, PROPERTY_LASTUPDATE_USER_ID, ((Customer) onlineEntities.get(0)).getLastupdateUserId());
                // Merging the pulled entity keeps the local copy of the customer in line with the
                // server after the update.
                EpbApplicationUtility.mergeOrPersistEntityBeanWithRecKey(onlineEntities);
            }
            JOptionPane.showMessageDialog(null, bundle.getString("MESSAGE_DONE"), ((String) getValue(Action.NAME)), JOptionPane.INFORMATION_MESSAGE);
        } catch (Throwable throwable) {
            LOG.error("error acting", throwable);
        }
    }

    /**
     * Preselects the current term ID when it is non-empty and also uses it as the dialog's initial
     * filter. Returns the first selected item's string form, or null when the dialog returns null
     * or an empty array.
     */
    private String doSelectTermId(ApplicationHome applicationHome, String termId) {
        final List<String> codes = new ArrayList<>();
        if ((termId != null) && (termId.length() != 0)) {
            codes.add(termId);
        }
        final String initialFilterString = termId;
        final Object[] recoveringSelectionKeys = codes.toArray();
        final Object[] selections = LOVViewBuilder.showLOVDialog("Term ID", LOVBeanMarks.TERMCUST(), new ValueContext[]{applicationHome}, false, initialFilterString, recoveringSelectionKeys);
        if (selections == null) {
            return null;
        }
        return (selections.length > 0) ? selections[0].toString() : null;
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
    }

    @Override
    public void cleanup() {
    }

    private void postInit() {
        putValue(Action.NAME, bundle.getString("ACTION_UPDATE_TERM"));
        byPassRecordControl = true;
    }
    private static final Log LOG = LogFactory.getLog(CustomerUpdateTermIdAction.class);
    private static final String OK = "OK";
    private static final String PROPERTY_REC_KEY = "recKey";
    private static final String PROPERTY_TERM_ID = "termId";
    private static final String PROPERTY_LASTUPDATE = "lastupdate";
    private static final String PROPERTY_LASTUPDATE_USER_ID = "lastupdateUserId";
    /**
     * Loaded with the library bundle control; supplies the action name and the done message.
     */
    private final ResourceBundle bundle = ResourceBundle.getBundle("customer", BundleControl.getLibBundleControl());

    /**
     * update reads the application home from the superclass, not from this constructor's
     * applicationHome argument.
     */
    public CustomerUpdateTermIdAction(View clientEnquiryView, Block block, ApplicationHome applicationHome) {
        super(clientEnquiryView, block);
        postInit();
    }
}
