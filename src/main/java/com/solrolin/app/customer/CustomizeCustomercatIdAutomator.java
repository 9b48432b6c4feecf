/*
 * Sets a bean's defPb field from the database when its customer category ID changes. action first
 * checks the customer's own CUSTOMER row, then the CUSTOMERCAT row for the bean's category, and
 * writes the first character of each non-empty DEF_PB it finds. Because the category is written
 * last, a non-empty category value overrides the customer's. Both lookups use the bean's orgId, or
 * the application home's when that is blank, over one connection that the finally block closes.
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

class CustomizeCustomercatIdAutomator implements Automator {

    private static final Log LOG = LogFactory.getLog(CustomizeCustomercatIdAutomator.class);
    private final String CUSTOMERCAT_ID = "customercatId";
    private final String DEF_PB = "defPb";
    private final String ORG_ID = "orgId";
    private final String customercatIdFieldName;
    private final String orgIdFieldName;
    private final String custIdFieldName = "custId";
    private final String defPbFieldName;

    public CustomizeCustomercatIdAutomator() {
        this("customercatId", "defPb", "orgId");
    }

    public CustomizeCustomercatIdAutomator(String customercatIdFieldName, String defPbFieldName, String orgIdFieldName) {
        this.customercatIdFieldName = customercatIdFieldName;
        this.defPbFieldName = defPbFieldName;
        this.orgIdFieldName = orgIdFieldName;
    }

    @Override
    public String getSourceFieldName() {
        return customercatIdFieldName;
    }

    @Override
    public String[] getTargetFieldNames() {
        return new String[]{defPbFieldName};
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
            // The connection is opened before any checks so that every return path, including the
            // blank-category one, goes through the finally block that closes it.
            connection = LocalPersistence.getSharedConnection();
            ApplicationHome applicationHome = ValueContextUtility.findApplicationHome(valueContexts);
            String orgId = null;
            String custId = (String) PropertyUtils.getProperty(target, custIdFieldName);
            orgId = (String) PropertyUtils.getProperty(target, orgIdFieldName);
            // A blank bean orgId falls back to the application home; bean orgId "" with home orgId
            // "A1" queries with "A1". A missing home throws here only in that fallback case, and
            // the failure is logged.
            orgId = ((orgId != null) && (orgId.length() != 0)) ? orgId : applicationHome.getOrgId();
            // For a customer ID found in CUSTOMER, its stored DEF_PB is applied first. A missing
            // row, such as a new customer's, goes on to the category.
            if ((custId != null) && (custId.length() != 0)) {
                preparedStatement = connection.prepareStatement("SELECT * FROM CUSTOMER WHERE CUST_ID = ? AND ORG_ID = ? ", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                preparedStatement.setObject(1, custId);
                preparedStatement.setObject(2, orgId);
                resultSet = preparedStatement.executeQuery();
                if (resultSet.next()) {
                    String defPB = resultSet.getString("DEF_PB");
                    if ((defPB != null) && (defPB.length() != 0)) {
                        // Only the first character is stored, e.g. "Y" becomes 'Y'. Unlike the
                        // category step there is no property check, so a bean without defPb
                        // throws, is logged, and skips the category lookup.
                        PropertyUtils.setProperty(target, defPbFieldName, defPB.charAt(0));
                    }
                }
                // Closing here frees the customer query so the same variables can hold the
                // category query's statement and result set.
                LocalPersistence.closeResultSet(resultSet);
                LocalPersistence.closeStatement(preparedStatement);
            }
            String customercatId = (String) PropertyUtils.getProperty(target, customercatIdFieldName);
            // A blank category keeps whatever the customer step set.
            if ((customercatId == null) || (customercatId.length() == 0)) {
                return;
            }

            preparedStatement = connection.prepareStatement("SELECT * FROM CUSTOMERCAT WHERE CUSTOMERCAT_ID = ? AND ORG_ID = ? ", ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            preparedStatement.setObject(1, customercatId);
            preparedStatement.setObject(2, orgId);
            resultSet = preparedStatement.executeQuery();
            if (resultSet.next()) {
                String defPB = resultSet.getString("DEF_PB");
                // The result set and statement are released as soon as DEF_PB is read, before the
                // bean is changed.
                LocalPersistence.closeResultSet(resultSet);
                LocalPersistence.closeStatement(preparedStatement);
                Map meta = PropertyUtils.describe(target);
                if (meta.containsKey(defPbFieldName)) {
                    // An empty category DEF_PB keeps the customer's value: customer 'A' with an
                    // empty category leaves 'A', while category "B" gives 'B'.
                    if ((defPB != null) && (defPB.length() != 0)) {
                        PropertyUtils.setProperty(target, defPbFieldName, defPB.charAt(0));
                    } else {
                        LOG.info("defPB is empty, do nothing");
                    }
                }
            } else {
                return;
            }
        } catch (Throwable throwable) {
            LOG.error("error in action", throwable);
        } finally {
            LocalPersistence.closeResultSet(resultSet);
            LocalPersistence.closeStatement(preparedStatement);
            LocalPersistence.closeConnection(connection);
        }
    }

    @Override
    public void cleanup() {
    }
}
