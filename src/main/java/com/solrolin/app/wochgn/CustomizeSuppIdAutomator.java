/*
 * Fills a bean's supplier name and delivery-address properties from the SUPPLIER row that matches
 * the bean's suppId and the application's org id. getSourceFieldName names suppId as the input,
 * and getTargetFieldNames lists every property that action may write. initialize must run before
 * action, because action reads the org id from the ApplicationHome it stores. action runs the
 * query on a shared connection, copies columns only into properties the bean actually has, logs
 * rather than rethrows any failure, and closes the JDBC resources in finally.
 */
package com.solrolin.app.wochgn;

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

/**
 * Automator for subcontract supplier ID. Purposes of using this class:
 *  1) Copy suppName to subcontract supplier name.
 *  2) Copy suppName to deliver to address name.
 *  3) Copy supplier address to deliver to address fields.
 *  If the supplier ID is cleared, only suppName is cleared.
 */
class CustomizeSuppIdAutomator implements Automator {
    
          
    private static final Log LOG = LogFactory.getLog(CustomizeSuppIdAutomator.class);
    /**
     * Bean property names. Each target is written only if PropertyUtils.describe reports it, so
     * beans without some delivery fields are still handled.
     */
    private final String suppIdFieldName = "suppId";
    private final String suppNameFieldName = "suppName";
    private final String daddrNameFieldName = "daddrName";
    private final String daddress1FieldName = "daddress1";
    private final String daddress2FieldName = "daddress2";
    private final String daddress3FieldName = "daddress3";
    private final String daddress4FieldName = "daddress4";
    private final String dcityIdFieldName = "dcityId";
    private final String dstateIdFieldName = "dstateId";
    private final String dcountryIdFieldName = "dcountryId";
    private final String dzoneIdFieldName = "dzoneId";
    private final String dpostalcodeFieldName = "dpostalcode";
    private final String dphoneFieldName = "dphone";
    private final String dfaxFieldName = "dfax";
    
    /**
     * Set by initialize. action dereferences it for the org id, so calling action first would
     * fail, and the error would only be logged.
     */
    private ApplicationHome applicationHome;

    /**
     * Gets suppId as source field.
     */
    public String getSourceFieldName() {
        return suppIdFieldName;
    }

    /**
     * Gets the fields updated from the supplier.
     */
    public String[] getTargetFieldNames() {
        // suppName plus the twelve delivery properties, in the same set that action may overwrite.
        return new String[]{suppNameFieldName, daddrNameFieldName,
		    daddress1FieldName, daddress2FieldName, daddress3FieldName,
		    daddress4FieldName, dcityIdFieldName, dstateIdFieldName,
		    dcountryIdFieldName, dzoneIdFieldName, dpostalcodeFieldName,
		    dphoneFieldName, dfaxFieldName};
    }

    public void initialize(ValueContext[] valueContexts) {
        applicationHome = ValueContextUtility.findApplicationHome(valueContexts);
    }

    /**
     * Copies suppName to supplier and deliver information.
     */
    public void action(Object applicant, ValueContext[] valueContexts) {
        
	Connection con = null;
	PreparedStatement stmt = null;
	ResultSet rs = null;

        try {
            // The cast expects suppId to be a String property. Any exception from here on is
            // caught below and only logged.
            String suppIdValue = (String) PropertyUtils.getProperty(applicant, suppIdFieldName);
            String orgID = applicationHome.getOrgId();
            // Property-name map used to guard each setProperty. Setting a property the bean lacks
            // would throw and abort the remaining copies.
            java.util.Map prop = PropertyUtils.describe(applicant);
            // With a null or empty id, only suppName is cleared. The delivery fields keep their
            // old values, and no query is run.
            if (suppIdValue == null || suppIdValue.length() == 0) {
                if (prop.containsKey(suppNameFieldName)) {
                    PropertyUtils.setProperty(applicant, suppNameFieldName, null);
                }
                return;
            }
	    
	    con = LocalPersistence.getSharedConnection();
	    // Filtering on ORG_ID means the same supplier id in another organisation is not matched.
	    // The cursor is forward-only and read-only because only the first row is read.
	    stmt = con.prepareStatement("SELECT * FROM SUPPLIER WHERE SUPP_ID = ? AND ORG_ID = ?",
		    		    ResultSet.TYPE_FORWARD_ONLY,
				    ResultSet.CONCUR_READ_ONLY);
	    stmt.setObject(1, suppIdValue); 
	    stmt.setObject(2, orgID); 
	    rs = stmt.executeQuery();
	    // If no supplier matches, nothing on the bean changes. If several match, only the first
	    // row is used.
	    if (rs.next()) {
		// NAME feeds both suppName and daddrName.
		String suppNameValue = rs.getString("NAME");
		
		if (prop.containsKey(suppNameFieldName)) {
		    PropertyUtils.setProperty(applicant, suppNameFieldName, suppNameValue);
		}
		if (prop.containsKey(daddrNameFieldName)) {
		    PropertyUtils.setProperty(applicant, daddrNameFieldName, suppNameValue);
		}
		if (prop.containsKey(daddress1FieldName)) {
		    PropertyUtils.setProperty(applicant, daddress1FieldName, rs.getString("ADDRESS1"));
		}
		if (prop.containsKey(daddress2FieldName)) {
		    PropertyUtils.setProperty(applicant, daddress2FieldName, rs.getString("ADDRESS2"));
		}
		if (prop.containsKey(daddress3FieldName)) {
		    PropertyUtils.setProperty(applicant, daddress3FieldName, rs.getString("ADDRESS3"));
		}
		if (prop.containsKey(daddress4FieldName)) {
		    PropertyUtils.setProperty(applicant, daddress4FieldName, rs.getString("ADDRESS4"));
		}
		if (prop.containsKey(dcityIdFieldName)) {
		    PropertyUtils.setProperty(applicant, dcityIdFieldName, rs.getString("CITY_ID"));
		}
		if (prop.containsKey(dstateIdFieldName)) {
		    PropertyUtils.setProperty(applicant, dstateIdFieldName, rs.getString("STATE_ID"));
		}
		if (prop.containsKey(dcountryIdFieldName)) {
		    PropertyUtils.setProperty(applicant, dcountryIdFieldName, rs.getString("COUNTRY_ID"));
		}
		if (prop.containsKey(dzoneIdFieldName)) {
		    PropertyUtils.setProperty(applicant, dzoneIdFieldName, rs.getString("ZONE_ID"));
		}   
		if (prop.containsKey(dpostalcodeFieldName)) {
		    PropertyUtils.setProperty(applicant, dpostalcodeFieldName, rs.getString("POSTALCODE"));
		}
		if (prop.containsKey(dphoneFieldName)) {
		    PropertyUtils.setProperty(applicant, dphoneFieldName, rs.getString("PHONE"));
		}
		if (prop.containsKey(dfaxFieldName)) {
		    PropertyUtils.setProperty(applicant, dfaxFieldName, rs.getString("FAX"));
		}
	    }
	    
        } catch (Throwable e) {
            // Failures are swallowed here. Properties already set before the error keep their new
            // values, and the caller is not told.
            LOG.error("error in action", e);
        } finally {
	    // Resources are closed in the reverse order they were opened.
	    LocalPersistence.closeResultSet(rs);
	    LocalPersistence.closeStatement(stmt);
            LocalPersistence.closeConnection(con);
        }
    }

    /**
     * Does nothing.
     */
    public void cleanup() {
    }
}
