/*
 * Fills a bean's subBankName when its subBankId changes, by looking up BANKMAS_SUB with the bean's
 * bankId, the sub-bank ID and the application home's organisation and copying the row's NAME. All
 * field names are fixed, initialize and cleanup do nothing, and action opens and closes its own
 * connection on each call.
 */
package com.solrolin.app.customer;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Automator;
import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.LocalPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class CustomizeSubBankIdAutomator implements Automator {

    private static final Log LOG = LogFactory.getLog(CustomizeSubBankIdAutomator.class);
    private final String subBankIdFieldName = "subBankId";
    private final String subBankNameFieldName = "subBankName";
    private final String bankIdFieldName = "bankId";

    @Override
    public String getSourceFieldName() {
        return subBankIdFieldName;
    }

    @Override
    public String[] getTargetFieldNames() {
        return new String[]{subBankNameFieldName};
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
    }

    @Override
    public void action(Object target, ValueContext[] valueContexts) {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            String subBankId = (String) PropertyUtils.getProperty(target, subBankIdFieldName);
            // A blank or null sub-bank ID returns before any lookup, leaving the name as it was.
            if ((subBankId == null) || (subBankId.length() == 0)) {
                return;
            }
            // The application home is looked up on every call; if none is found, getOrgId throws
            // and the failure is only logged.
            ApplicationHome applicationHome = ValueContextUtility.findApplicationHome(valueContexts);
            String orgId = applicationHome.getOrgId();
            // The bank ID is not checked; a null bankId makes the SQL equality false, so no row
            // matches and the name stays unchanged.
            String bankId = (String) PropertyUtils.getProperty(target, bankIdFieldName);
            connection = LocalPersistence.getSharedConnection();
            preparedStatement = connection.prepareStatement("SELECT * FROM BANKMAS_SUB WHERE BANK_ID = ? AND SUB_BANK_ID = ?  AND ORG_ID = ?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            preparedStatement.setObject(1, bankId);
            preparedStatement.setObject(2, subBankId);
            preparedStatement.setObject(3, orgId);
            resultSet = preparedStatement.executeQuery();
            // Only the first matching row is used; no match leaves the existing name in place
            // rather than clearing it.
            if (resultSet.next()) {
                Map meta = PropertyUtils.describe(target);
                String subBankName = resultSet.getString("NAME");
                // Beans without a subBankName property are skipped instead of failing on
                // setProperty.
                if (meta.containsKey(subBankNameFieldName)) {
                    PropertyUtils.setProperty(target, subBankNameFieldName, subBankName);
                }
            } else {
                return;
            }
        } catch (Throwable throwable) {
            LOG.error("error in action", throwable);
        } finally {
            // The finally block closes result set, statement and connection on every path,
            // including the early returns.
            LocalPersistence.closeResultSet(resultSet);
            LocalPersistence.closeStatement(preparedStatement);
            LocalPersistence.closeConnection(connection);
        }
    }

    @Override
    public void cleanup() {
    }
}
