/*
 * Rejects a customer id that already exists in ACCCUSTSUPP as an account ('G') or supplier ('S')
 * entry of the same org. initialize reads the home org, takes the shared connection and prepares
 * one lookup statement. Each validate call binds the row's org and id to that statement and maps
 * the first ACC_TYPE found to a level-2 result. cleanup closes and clears the statement and
 * connection, so the next initialize prepares them again. validate depends on the statement that
 * initialize prepared.
 */
package com.solrolin.app.customer;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.BundleControl;
import com.bririren.framework.Validation;
import com.bririren.framework.Validator;
import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.LocalPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ResourceBundle;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CustIdValidator implements Validator {

    private static final Log LOG = LogFactory.getLog(CustIdValidator.class);
    private final ResourceBundle bundle = ResourceBundle.getBundle("customer", BundleControl.getAppBundleControl());
    /**
     * Only the first row of the lookup is read, so rows are fetched one at a time.
     */
    private static final int STATEMENT_FETCH_SIZE = 1;
    private final String errorSupplierDescription = bundle.getString("CONFLICT_WITH_SUPPLIER");
    private final String errorAccmasDescription = bundle.getString("CONFLICT_WITH_ACCMAS");
    private final String custIdFieldName = "custId";
    private final String orgIdFieldName = "orgId";
    /**
     * Home org taken from the application home in initialize; validate uses it for rows that carry
     * no orgId of their own.
     */
    private String  orgId;
    /**
     * These flag values match the ACC_TYPE letters in the query's IN list.
     */
    private static final String ACCOUNT = "G";
    private static final String SUPPLIER = "S";
    /**
     * The statement and connection persist across validate calls until cleanup clears them.
     */
    private PreparedStatement preparedStatement;
    private Connection connection;






    /**
     * Only custId is reported as associated, although validate also reads the row's orgId.
     */
    @Override
    public String[] getAssociatedFieldNames() {
        return new String[]{custIdFieldName};
    }




    @Override
    public String getDescription() {
        return custIdFieldName;
    }




    @Override
    public int getPriority() {
        return 0;
    }




    @Override
    public boolean suspendOthersWhenFail() {
        return true;
    }




    /**
     * Returns early, before any connection work, when no application home is found; an orgId from
     * an earlier call is then kept.
     */
    @Override
    public void initialize(ValueContext[] contexts) {
        ApplicationHome applicationHome = ValueContextUtility.findApplicationHome(contexts);
        if (applicationHome == null) {
            return;
        } else {
            this.orgId = applicationHome.getOrgId();
        }

        // The connection is fetched only when none is held, so repeated initialize calls reuse it.
        if (this.connection == null) {
            this.connection = LocalPersistence.getSharedConnection();
            if (this.connection == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("can not get connection");
                }
                return;
            }
        }

        // The statement is prepared once and reused; its two placeholders are org, then customer
        // id.
        if (this.preparedStatement == null) {
            final String sql = getPreparedStatementSQL();
            try {
                this.preparedStatement = connection.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                this.preparedStatement.setFetchSize(STATEMENT_FETCH_SIZE);
            } catch (SQLException ex) {
                LOG.error("error preparing SQL", ex);
                // cleanup closes the connection and clears both fields, so the next initialize
                // fetches and prepares again.
                this.cleanup();
            }
        }
    }




    @Override
    public Validation validate(Object applicant, ValueContext[] contexts) {
        ResultSet resultSet = null;
        String rowOrgId = this.orgId;

        try {
            String custId = (String) PropertyUtils.getProperty(applicant, this.custIdFieldName);

            // A missing or empty id skips the lookup and returns null, the same result as a
            // passing check.
            if (custId == null || custId.length() == 0) {
                return null;
            } else {
                // A non-empty orgId on the row applies to this row only. Rows that carry no
                // orgId of their own use the home org.
                String lineorgId = (String) PropertyUtils.getProperty(applicant, this.orgIdFieldName);
                if (lineorgId != null && lineorgId.length() != 0){
                    rowOrgId = lineorgId;
                }
            }

            // Binding order follows the SQL: ORG_ID first, then ACC_ID.
            this.preparedStatement.setObject(1, rowOrgId);
            this.preparedStatement.setObject(2, custId);

            resultSet = this.preparedStatement.executeQuery();

            // For example, a first row with ACC_TYPE 'S' returns level 2 with the
            // CONFLICT_WITH_SUPPLIER text; no row means the id is free.
            if (resultSet.next()) {
                final String csFlg = resultSet.getString(1);

                if (csFlg != null && SUPPLIER.equals(csFlg)) {
                    return createBadCaseSupplierValidation();
                } else if (csFlg != null && ACCOUNT.equals(csFlg)) {
                    return createBadCaseAccmasValidation();
                }
            }

        } catch (SQLException ex) {
            LOG.error("error validating", ex);
            return createExceptionValidation(ex.getMessage());
        } catch (Throwable ex) {
            LOG.error("error validating", ex);
            return createExceptionValidation(ex.getMessage());
        } finally {
            // The result set is closed on every path, including the early returns inside the try.
            LocalPersistence.closeResultSet(resultSet);
        }

        return null;
    }




    private String getPreparedStatementSQL() {
        return "SELECT ACC_TYPE FROM ACCCUSTSUPP WHERE ORG_ID = ? AND ACC_ID = ? AND ACC_TYPE IN ('G','S')";
    }




    @Override
    public void cleanup() {
        LocalPersistence.closeStatement(this.preparedStatement);
        LocalPersistence.closeConnection(this.connection);
        this.connection = null;
        this.preparedStatement = null;
    }




    /**
     * Integer.MIN_VALUE sets exception results apart from the level-2 conflict results.
     */
    private Validation createExceptionValidation(String description) {
        final Validation validation = new Validation();
        validation.setResultLevel(Integer.MIN_VALUE);
        validation.setResultDescription(description);
        return validation;
    }




    private Validation createBadCaseSupplierValidation() {
        final Validation validation = new Validation();
        validation.setResultLevel(2);
        validation.setResultDescription(this.errorSupplierDescription);
        return validation;
    }




    private Validation createBadCaseAccmasValidation() {
        final Validation validation = new Validation();
        validation.setResultLevel(2);
        validation.setResultDescription(this.errorAccmasDescription);
        return validation;
    }

}
