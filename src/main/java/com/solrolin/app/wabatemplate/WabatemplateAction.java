package com.solrolin.app.wabatemplate;

import com.bririren.ap.ReturnValueManager;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.SingleSelectUpdateAction;
import com.bririren.framework.View;
import com.bririren.persistence.EntityMapper;
import com.bririren.pst.entity.SmsTemplate;
import com.solrolin.epbfrw.EpbSharedObjects;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbwsc.EpbWebServiceConsumer;

import java.util.Arrays;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Changes the status of the selected template through the server: mode 1 submits, 0 cancels, 3
 * undoes a cancel and 4 withdraws. The server refuses a change the template's status does not
 * allow; the refusal is shown and the row stays as it is. After a change the row shows the
 * template as the server left it.
 */
public class WabatemplateAction extends SingleSelectUpdateAction {

    private static final Log LOG = LogFactory.getLog(WabatemplateAction.class);
    private static final String[] ACTION_IDS = {"CANCEL", "SUBMIT", null, "UNDOCANCEL", "WITHDRAW"};
    private static final String[] ACTION_NAMES = {"Cancel", "Submit", null, "Undo Cancel", "Withdraw"};
    private final int mode;

    public WabatemplateAction(View view, Block block, int mode) {
        super(view, block);
        this.mode = mode;
        // the status is checked by the server, whatever the security control says of the row
        super.byPassRecordControl = true;
        putValue(Action.NAME, ACTION_NAMES[mode]);
    }

    @Override
    public void update(Object beanCopyToUpdate) {
        try {
            ReturnValueManager returnValueManager = changeStatus(beanCopyToUpdate);
            if (!EpbWebServiceConsumer.isPositiveResponse(returnValueManager)) {
                JOptionPane.showMessageDialog(getView(), returnValueManager == null ? null : returnValueManager.getMsg(),
                        (String) getValue(Action.NAME), JOptionPane.WARNING_MESSAGE);
            }
        } catch (Throwable throwable) {
            LOG.error("error changing status", throwable);
            JOptionPane.showMessageDialog(getView(), throwable.getMessage(), (String) getValue(Action.NAME), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Asks the server for the change of the template and, when it is done, fills the template
     * with the stored row.
     *
     * @return the server's reply
     */
    ReturnValueManager changeStatus(Object smsTemplate) {
        ApplicationHome applicationHome = super.getApplicationHome();
        Object recKey = EntityMapper.getValue(smsTemplate, "recKey");
        ReturnValueManager returnValueManager = new EpbWebServiceConsumer().consumeCommonWsInterface(applicationHome.getCharset(),
                "commonWsAction", ACTION_IDS[mode], applicationHome.getAppCode(), EpbSharedObjects.getSiteNum(), applicationHome.getOrgId(),
                applicationHome.getLocId(), applicationHome.getUserId(), "REC_KEY^=^" + recKey, null, null, null, null, null, null, null, null,
                null);
        if (EpbWebServiceConsumer.isResponsive(returnValueManager) && EpbWebServiceConsumer.isPositiveResponse(returnValueManager)) {
            Object stored = EpbApplicationUtility.getSingleEntityBeanResult(SmsTemplate.class, "SELECT * FROM SMS_TEMPLATE WHERE REC_KEY = ?",
                    Arrays.asList(recKey));
            if (stored != null) {
                for (Map.Entry<String, Object> entry : EntityMapper.describe(stored).entrySet()) {
                    EntityMapper.setValue(smsTemplate, entry.getKey(), entry.getValue());
                }
            }
        }
        return returnValueManager;
    }
}
