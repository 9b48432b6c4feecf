package com.bririren.persistence.utl;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.persistence.LocalPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Settings, names and rights read from the local database.
 */
public final class BusinessUtility {

    private static final Log LOG = LogFactory.getLog(BusinessUtility.class);

    /**
     * The first column of the first row of a query, as text, or null.
     */
    static String queryString(String sql, Object... parameters) {
        Connection connection = LocalPersistence.getSharedConnection();
        if (connection == null) {
            return null;
        }
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() ? resultSet.getString(1) : null;
            }
        } catch (SQLException ex) {
            LOG.error("error querying: " + sql, ex);
            return null;
        }
    }

    /**
     * A system setting, or null when it is not set.
     */
    public static String getSetting(String settingId) {
        return queryString("SELECT SET_STRING FROM EP_SYS_SETTING WHERE SETTING_ID = ?", settingId);
    }

    /**
     * An application setting: the row of the location wins over the row of the org, which wins
     * over the row for every org.
     */
    public static String getAppSetting(String appCode, String locId, String orgId, String settingId) {
        return queryString("SELECT SET_STRING FROM EP_APP_SETTING WHERE APP_CODE = ? AND SETTING_ID = ?"
                + " AND (LOC_ID = ? OR LOC_ID IS NULL) AND (ORG_ID = ? OR ORG_ID IS NULL)"
                + " ORDER BY LOC_ID NULLS LAST, ORG_ID NULLS LAST", appCode, settingId, locId, orgId);
    }

    public static String getAppSetting(ApplicationHome applicationHome, String settingId) {
        return getAppSetting(applicationHome.getAppCode(), applicationHome.getLocId(), applicationHome.getOrgId(), settingId);
    }

    /**
     * The application pack of the home's user, or null.
     */
    public static String getPackId(ApplicationHome applicationHome) {
        return queryString("SELECT PACK_ID FROM EP_USER WHERE USER_ID = ?", applicationHome.getUserId());
    }

    public static String getUserName(String userId) {
        return queryString("SELECT NAME FROM EP_USER WHERE USER_ID = ?", userId);
    }

    public static String getLocName(String orgId, String locId) {
        return queryString("SELECT NAME FROM EP_LOC WHERE LOC_ID = ? AND ORG_ID = ?", locId, orgId);
    }

    public static String getOrgName(String orgId) {
        return queryString("SELECT NAME FROM EP_ORG WHERE ORG_ID = ?", orgId);
    }

    /**
     * The name of an application; the pack's own name for it wins over the application's.
     */
    public static String getAppName(String packId, String appCode, String charset) {
        String appName = queryString("SELECT APP_NAME FROM EP_APP_PACK WHERE PACK_ID = ? AND APP_CODE = ?", packId, appCode);
        return appName != null ? appName : queryString("SELECT APP_NAME FROM EP_APP WHERE APP_CODE = ?", appCode);
    }

    /**
     * The title of an open application: its code and name.
     */
    public static String getAppTitle(ApplicationHome applicationHome) {
        String appName = getAppName(getPackId(applicationHome), applicationHome.getAppCode(), applicationHome.getCharset());
        return applicationHome.getAppCode() + (appName == null ? "" : " - " + appName);
    }

    public static boolean isAdmin(String userId) {
        return "Y".equals(queryString("SELECT ADMIN_FLG FROM EP_USER WHERE USER_ID = ?", userId));
    }

    /**
     * Whether a role the user has at the location grants the privilege of the application; an
     * administrator has every privilege.
     */
    public static boolean checkPrivilege(String userId, String locId, String appCode, String privilegeId) {
        return isAdmin(userId) || queryString("SELECT 1 FROM EP_USER_LOC_ROLE, EP_ROLE_PRIV"
                + " WHERE EP_USER_LOC_ROLE.ROLE_ID = EP_ROLE_PRIV.ROLE_ID AND EP_USER_LOC_ROLE.USER_ID = ?"
                + " AND EP_USER_LOC_ROLE.LOC_ID = ? AND EP_ROLE_PRIV.APP_CODE = ? AND EP_ROLE_PRIV.PRIV_ID = ?",
                userId, locId, appCode, privilegeId) != null;
    }

    /**
     * Today at 00:00.
     */
    public static Date today() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * The blocks whose key is a number, in ascending order of that number; the others are left
     * out.
     */
    public static List<Block> getSubBlockBySortSet(Map<String, Block> sortNoSettingToBlockMapping) {
        List<Map.Entry<Integer, Block>> entries = new ArrayList<>();
        for (Map.Entry<String, Block> entry : sortNoSettingToBlockMapping.entrySet()) {
            try {
                entries.add(new java.util.AbstractMap.SimpleEntry<>(Integer.valueOf(entry.getKey()), entry.getValue()));
            } catch (NumberFormatException ex) {
                LOG.debug("not a sort number: " + entry.getKey());
            }
        }
        entries.sort(Map.Entry.comparingByKey());
        List<Block> blocks = new ArrayList<>();
        for (Map.Entry<Integer, Block> entry : entries) {
            blocks.add(entry.getValue());
        }
        return blocks;
    }

    /**
     * The condition on DOCUMENT_TRACE that selects the trace of a document: its own rows and those
     * of the documents that share a trace key with it (EP_DOCTRACEKEY), with the key written in;
     * no row when there is no key.
     */
    public static String getDocTraceClause(ApplicationHome applicationHome, Object recKey) {
        if (recKey == null || recKey.toString().trim().length() == 0) {
            return "1 = 0";
        }
        String key = new java.math.BigDecimal(recKey.toString().trim()).toPlainString();
        return "SRC_REC_KEY = " + key + " OR SRC_REC_KEY IN (SELECT DOC_REC_KEY FROM EP_DOCTRACEKEY WHERE TRACE_KEY IN"
                + " (SELECT TRACE_KEY FROM EP_DOCTRACEKEY WHERE DOC_REC_KEY = " + key + "))";
    }

    private BusinessUtility() {
    }
}
