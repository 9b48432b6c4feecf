/*
 * Fills a bean's bank name when its bank ID changes, by looking up BANKMAS with the bank ID and
 * the bean's orgId and copying the row's NAME. The bank ID field is the source and the name field
 * the only target; they default to "bankId" and "bankName" and can be renamed through the
 * two-argument constructor. initialize and cleanup do nothing, so action holds all the work and
 * opens and closes its own connection on each call.
 */
package com.solrolin.app.customer;

import com.bririren.framework.Automator;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.LocalPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class CustomizeBankIdAutomator implements Automator {

    private static final Log LOG = LogFactory.getLog(CustomizeBankIdAutomator.class);
    private final String oriBankId = "bankId";
    private final String oriBankName = "bankName";
    private final String orgIdFieldName = "orgId";
    private final String bankIdFieldName;
    private final String bankNameFieldName;

    public CustomizeBankIdAutomator() {
        this("bankId", "bankName");
    }

    public CustomizeBankIdAutomator(String bankIdFieldName, String bankNameFieldName) {
        this.bankIdFieldName = bankIdFieldName;
        this.bankNameFieldName = bankNameFieldName;
    }

    @Override
    public String getSourceFieldName() {
        return bankIdFieldName;
    }

    @Override
    public String[] getTargetFieldNames() {
        return new String[]{bankNameFieldName};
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
            String bankId = (String) PropertyUtils.getProperty(target, bankIdFieldName);
            // A blank or null bank ID returns without touching the name, so an earlier name is not
            // cleared.
            if ((bankId == null) || (bankId.length() == 0)) {
                return;
            }
            // The organisation is always read from the "orgId" property, whatever names were given
            // to the constructor; a null orgId makes the SQL equality false, so no row matches.
            String orgId = (String) PropertyUtils.getProperty(target, orgIdFieldName);
            connection = LocalPersistence.getSharedConnection();
            preparedStatement = connection.prepareStatement("SELECT * FROM BANKMAS WHERE BANK_ID = ? AND ORG_ID = ? ", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            preparedStatement.setObject(1, bankId);
            preparedStatement.setObject(2, orgId);
            resultSet = preparedStatement.executeQuery();
            // Only the first matching row is used; no match leaves the name field as it was.
            if (resultSet.next()) {
                Map meta = PropertyUtils.describe(target);
                String bankName = resultSet.getString("NAME");
                // Checking the described properties lets beans without a name property pass
                // through instead of throwing on setProperty.
                if (meta.containsKey(bankNameFieldName)) {
                    PropertyUtils.setProperty(target, bankNameFieldName, bankName);
                }
            } else {
                return;
            }
        } catch (Throwable throwable) {
            // Failures are logged and swallowed, so the bean may keep its old name.
            LOG.error("error in action", throwable);
        } finally {
            // The finally block runs on the early returns too, closing result set, statement and
            // connection in reverse order of opening.
            LocalPersistence.closeResultSet(resultSet);
            LocalPersistence.closeStatement(preparedStatement);
            LocalPersistence.closeConnection(connection);
        }
    }

    @Override
    public void cleanup() {
    }
}
