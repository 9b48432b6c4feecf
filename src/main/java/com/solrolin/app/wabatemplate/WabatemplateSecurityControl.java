package com.solrolin.app.wabatemplate;

import com.bririren.framework.Block;
import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.SmsTemplate;
import com.solrolin.epbtls.framework.DefaultSecurityControl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Only an active template (status A) may be changed or removed, and so may its parameters and
 * buttons; a submitted or cancelled one changes only through the status actions.
 */
public class WabatemplateSecurityControl extends DefaultSecurityControl {

    private static final Log LOG = LogFactory.getLog(WabatemplateSecurityControl.class);
    private static final String ACTIVE = "A";

    @Override
    public boolean isUpdateFieldAllowed(Block block, Object rowObject, String fieldName) {
        return super.isUpdateFieldAllowed(block, rowObject, fieldName) && isTemplateActive(rowObject);
    }

    @Override
    public boolean isRemoveRowAllowed(Block block, Object rowObject) {
        return super.isRemoveRowAllowed(block, rowObject) && isTemplateActive(rowObject);
    }

    /**
     * Whether the template of the row, or the row itself when it is one, is active; a row of no
     * stored template is.
     */
    private static boolean isTemplateActive(Object rowObject) {
        if (rowObject instanceof SmsTemplate) {
            Character statusFlg = ((SmsTemplate) rowObject).getStatusFlg();
            return statusFlg == null || ACTIVE.equals(statusFlg.toString());
        }
        Object smsId = EntityMapper.getValue(rowObject, "smsId");
        if (smsId == null) {
            return true;
        }
        Connection connection = LocalPersistence.getSharedConnection();
        try (PreparedStatement statement = connection.prepareStatement("SELECT STATUS_FLG FROM SMS_TEMPLATE WHERE SMS_ID = ?")) {
            statement.setObject(1, smsId);
            try (ResultSet resultSet = statement.executeQuery()) {
                return !resultSet.next() || ACTIVE.equals(resultSet.getString(1));
            }
        } catch (Exception ex) {
            LOG.error("error reading the status of template " + smsId, ex);
            return false;
        }
    }
}
