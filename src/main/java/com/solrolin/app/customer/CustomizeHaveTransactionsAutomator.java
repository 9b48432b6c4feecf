/*
 * Refreshes a bean's haveTransactions flag from the CUSTOMER row that matches the bean's custId
 * and the application home's organisation. The field it watches is chosen by the constructor,
 * while custId is always read and haveTransactions always written. initialize must run before
 * action, because action uses the application home cached there; without it, action throws and
 * only logs the failure.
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

class CustomizeHaveTransactionsAutomator implements Automator {

    private static final Log LOG = LogFactory.getLog(CustomizeHaveTransactionsAutomator.class);
    protected final String haveTransactionsFieldName = "haveTransactions";
    /**
     * Although named for an account, this always reads the bean's custId property.
     */
    protected final String accIdFieldName = "custId";
    protected final String actionFieldName;
    private ApplicationHome applicationHome;

    CustomizeHaveTransactionsAutomator(String actionFieldName) {
        this.actionFieldName = actionFieldName;
    }

    @Override
    public String getSourceFieldName() {
        return actionFieldName;
    }

    @Override
    public String[] getTargetFieldNames() {
        return new String[]{haveTransactionsFieldName};
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
        // Stored for every later action call; if no application home is found among the contexts,
        // later calls fail and log.
        applicationHome = ValueContextUtility.findApplicationHome(valueContexts);
    }

    @Override
    public void action(Object target, ValueContext[] valueContexts) {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        ResultSet resultSet = null;
        try {
            // The home is used before the custId check, so a missing home fails even when the bean
            // has no customer ID.
            String orgId = applicationHome.getOrgId();
            String accId = (String) PropertyUtils.getProperty(target, accIdFieldName);
            // A blank customer ID leaves the flag as it is.
            if ((accId == null) || (accId.length() == 0)) {
                return;
            }
            connection = LocalPersistence.getSharedConnection();
            preparedStatement = connection.prepareStatement("SELECT * FROM CUSTOMER WHERE CUST_ID = ?  AND ORG_ID = ?", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            preparedStatement.setObject(1, accId);
            preparedStatement.setObject(2, orgId);
            resultSet = preparedStatement.executeQuery();
            Map meta = PropertyUtils.describe(target);
            // No matching row, as for a customer not yet saved, sets the flag to 'N'.
            if (!resultSet.next()) {
                if (meta.containsKey(haveTransactionsFieldName)) {
                    PropertyUtils.setProperty(target, haveTransactionsFieldName, new Character('N'));
                }
            } else {
                String haveTransactionsText = resultSet.getString("HAVE_TRANSACTIONS");
                // A null or empty column yields null, which clears the flag; otherwise only the
                // first character is kept, e.g. "Y" becomes 'Y'.
                Character haveTransactions = ((haveTransactionsText == null) || (haveTransactionsText.length() == 0)) ? null : Character.valueOf(haveTransactionsText.charAt(0));
                // The property check lets beans without haveTransactions pass through without an
                // exception.
                if (meta.containsKey(haveTransactionsFieldName)) {
                    PropertyUtils.setProperty(target, haveTransactionsFieldName, haveTransactions);
                }
            }
        } catch (Throwable throwable) {
            LOG.error("error in action", throwable);
        } finally {
            // Closing happens on the early return and on failure as well as on success.
            LocalPersistence.closeResultSet(resultSet);
            LocalPersistence.closeStatement(preparedStatement);
            LocalPersistence.closeConnection(connection);
        }
    }

    @Override
    public void cleanup() {
    }
}
