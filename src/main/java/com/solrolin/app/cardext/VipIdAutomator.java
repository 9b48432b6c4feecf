/*
 * Fills a bean's VIP detail fields from POS_VIP_MAS whenever its vipId is set. action reads vipId,
 * looks up the first matching row, and writes name, class id, both dates, both phones and gender
 * back onto the bean. getSourceFieldName and getTargetFieldNames tell the framework which field
 * drives the lookup and which fields it changes. initialize and cleanup do nothing.
 */
package com.solrolin.app.cardext;

import com.bririren.framework.Automator;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.LocalPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Date;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VipIdAutomator implements Automator {

    public String getSourceFieldName() {
        return vipIdFieldName;
    }

    public String[] getTargetFieldNames() {
        return new String[]{
                    nameFieldName,
                    classIdFieldName,
                    expireDateFieldName,
                    vipPhone1FieldName,
                    vipPhone2FieldName,
                    genderFieldName,
                    validDateFieldName
                };
    }

    public void initialize(ValueContext[] valueContexts) {
    }

    public void action(Object target, ValueContext[] valueContexts) {
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try {
            String vipId = (String) PropertyUtils.getProperty(target, vipIdFieldName);
            String name = "";
            String classId = "";
            String vipPhone1 = "";
            String vipPhone2 = "";
            Character gender = null;
            Date expireDate = null;
            Date validDate = null;
            // A null or empty vipId leaves the bean untouched.
            if (vipId == null || vipId.length() == 0) {
                return;
            }
            con = LocalPersistence.getSharedConnection();
            pstmt = con.prepareStatement("SELECT NAME,CLASS_ID,EXPIRE_DATE,VALID_DATE,VIP_PHONE1,VIP_PHONE2,GENDER FROM POS_VIP_MAS WHERE VIP_ID = ?",
                    ResultSet.TYPE_FORWARD_ONLY,
                    ResultSet.CONCUR_READ_ONLY);
            pstmt.setObject(1, vipId);
            rs = pstmt.executeQuery();
            // When no row matches, the locals keep their defaults. The bean's strings are then set
            // to "" and the dates and gender to null, overwriting any earlier values.
            if (rs.next()) {
                name = rs.getString(1);
                classId = rs.getString(2);
                expireDate = rs.getDate(3);
                validDate = rs.getDate(4);
                vipPhone1 = rs.getString(5);
                vipPhone2 = rs.getString(6);
                // Gender maps null to null, a value equal to the string "F" to 'F', and any other
                // value to 'M'.
                gender = (rs.getObject(7) == null)?null:( "F".equals(rs.getObject(7)) ? new Character('F'):new Character('M'));
            }
            // describe lists the bean's readable properties. Each field is written only when the
            // bean has a property of that name, so beans lacking some of them are still handled.
            Map propertyMap = PropertyUtils.describe(target);
            if (propertyMap.containsKey(nameFieldName)) {
                PropertyUtils.setProperty(target, nameFieldName, name);
            }
            if (propertyMap.containsKey(classIdFieldName)) {
                PropertyUtils.setProperty(target, classIdFieldName, classId);
            }
            if (propertyMap.containsKey(expireDateFieldName)) {
                PropertyUtils.setProperty(target, expireDateFieldName, expireDate);
            }
            if (propertyMap.containsKey(validDateFieldName)) {
                PropertyUtils.setProperty(target, validDateFieldName, validDate);
            }
            if (propertyMap.containsKey(vipPhone1FieldName)) {
                PropertyUtils.setProperty(target, vipPhone1FieldName, vipPhone1);
            }
            if (propertyMap.containsKey(vipPhone2FieldName)) {
                PropertyUtils.setProperty(target, vipPhone2FieldName, vipPhone2);
            }
            if (propertyMap.containsKey(genderFieldName)) {
                PropertyUtils.setProperty(target, genderFieldName, gender);
            }
        } catch (Throwable ex) {
            LOG.error("error in action", ex);
        } finally {
            // Resources are closed in reverse order of opening, on every path, including the early
            // return.
            LocalPersistence.closeResultSet(rs);
            LocalPersistence.closeStatement(pstmt);
            LocalPersistence.closeConnection(con);
        }
    }

    public void cleanup() {
    }
    private static final Log LOG = LogFactory.getLog(VipIdAutomator.class);
    /**
     * These are bean property names. getTargetFieldNames and the setters in action both use them,
     * so the three must stay in step.
     */
    private final String vipIdFieldName = "vipId";
    private final String nameFieldName = "name";
    private final String classIdFieldName = "classId";
    private final String expireDateFieldName = "expireDate";
    private final String vipPhone1FieldName = "vipPhone1";
    private final String vipPhone2FieldName = "vipPhone2";
    private final String genderFieldName = "gender";
    private final String validDateFieldName = "validDate";
}
