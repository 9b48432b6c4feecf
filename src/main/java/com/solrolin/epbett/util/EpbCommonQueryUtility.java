package com.solrolin.epbett.util;

import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.utl.BusinessUtility;
import com.bririren.persistence.utl.UserAccessControl;
import com.bririren.pst.entity.EpCurrRate;
import com.bririren.pst.entity.EpLoc;
import com.bririren.pst.entity.EpMsg;
import com.bririren.pst.entity.EpOrg;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

/**
 * Common look-ups of the applications: settings, names and messages.
 */
public final class EpbCommonQueryUtility {

    public static String getSetting(String settingId) {
        return BusinessUtility.getSetting(settingId);
    }

    /**
     * The setting of the variable's app code, location and org.
     */
    public static String getAppSetting(ApplicationHomeVariable applicationHomeVariable, String settingId) {
        return BusinessUtility.getAppSetting(applicationHomeVariable.getHomeAppCode(), applicationHomeVariable.getHomeLocId(),
                applicationHomeVariable.getHomeOrgId(), settingId);
    }

    public static boolean isAdmin(String userId) {
        return BusinessUtility.isAdmin(userId);
    }

    public static String getUserName(String userId) {
        return BusinessUtility.getUserName(userId);
    }

    public static String getOrgName(String orgId) {
        return BusinessUtility.getOrgName(orgId);
    }

    public static String getLocName(String locId) {
        List<Object> epLocs = LocalPersistence.getResultList(EpLoc.class, "SELECT * FROM EP_LOC WHERE LOC_ID = ?", locId);
        return epLocs.isEmpty() ? null : ((EpLoc) epLocs.get(0)).getName();
    }

    /**
     * The home currency of the org.
     */
    public static String getHomeCurrId(String orgId) {
        List<Object> epOrgs = LocalPersistence.getResultList(EpOrg.class, "SELECT * FROM EP_ORG WHERE ORG_ID = ?", orgId);
        return epOrgs.isEmpty() ? null : ((EpOrg) epOrgs.get(0)).getCurrId();
    }

    /**
     * The rate of the currency of the org in force on the date: the EP_CURR_RATE row with the
     * latest effective date not after it; null when there is none.
     */
    public static BigDecimal getCurrRate(String orgId, String currId, Date date) {
        List<Object> epCurrRates = LocalPersistence.getResultList(EpCurrRate.class, "SELECT * FROM EP_CURR_RATE"
                + " WHERE ORG_ID = ? AND CURR_ID = ? AND EFF_DATE <= ? ORDER BY EFF_DATE DESC", orgId, currId, date);
        return epCurrRates.isEmpty() ? null : ((EpCurrRate) epCurrRates.get(0)).getCurrRate();
    }

    /**
     * The message of the id for the class of the application in the charset; the default text
     * when there is none.
     */
    public static EpMsg getMessage(String charset, String appCode, String className, String msgId, String defaultMsg, String defaultMsgTitle) {
        List<Object> epMsgs = LocalPersistence.getResultList(EpMsg.class,
                "SELECT * FROM EP_MSG WHERE CHARSET = ? AND APP_CODE = ? AND CLASS_NAME = ? AND MSG_ID = ?", charset, appCode, className, msgId);
        if (!epMsgs.isEmpty()) {
            return (EpMsg) epMsgs.get(0);
        }
        EpMsg epMsg = new EpMsg();
        epMsg.setMsgId(msgId);
        epMsg.setMsg(defaultMsg);
        epMsg.setMsgTitle(defaultMsgTitle == null ? appCode : defaultMsgTitle);
        return epMsg;
    }

    /**
     * "AND " and the clause that keeps the rows of the table whose customer is of a category the
     * user may see (EP_USER_CONT); empty when the user is not restricted.
     */
    public static String getUserControlCustomerCatRefCustomerClause(ApplicationHomeVariable applicationHomeVariable, String tableName) {
        String ids = UserAccessControl.getUserControlIdList(applicationHomeVariable.getHomeUserId(), UserAccessControl.CONT_TYPE_CUSTOMER_CAT);
        return ids == null ? "" : "AND " + tableName + ".CUST_ID IN (SELECT CUST_ID FROM CUSTOMER WHERE CUSTOMERCAT_ID IN (" + ids + "))";
    }

    /**
     * "AND " and the clause that keeps the rows of the table whose supplier is of a category the
     * user may see (EP_USER_CONT); empty when the user is not restricted.
     */
    public static String getUserControlSupplierCatRefSupplierClause(ApplicationHomeVariable applicationHomeVariable, String tableName) {
        String ids = UserAccessControl.getUserControlIdList(applicationHomeVariable.getHomeUserId(), UserAccessControl.CONT_TYPE_SUPPLIER_CAT);
        return ids == null ? "" : "AND " + tableName + ".SUPP_ID IN (SELECT SUPP_ID FROM SUPPLIER WHERE SUPPLIERCAT_ID IN (" + ids + "))";
    }

    /**
     * The clause that keeps only the user's own documents when the user sees only their own ones
     * of the home app code (EP_USER_CONT); empty otherwise.
     */
    public static String getUserAccessControlClause(ApplicationHomeVariable applicationHomeVariable) {
        String appCodes = UserAccessControl.getUserControlIdList(applicationHomeVariable.getHomeUserId(), UserAccessControl.CONT_TYPE_OWN_DOCUMENT);
        return appCodes == null || !appCodes.contains(UserAccessControl.toLiteral(applicationHomeVariable.getHomeAppCode())) ? ""
                : "USER_ID = " + UserAccessControl.toLiteral(applicationHomeVariable.getHomeUserId());
    }

    private EpbCommonQueryUtility() {
    }
}
