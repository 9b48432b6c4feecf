package com.bririren.persistence.utl;

import com.bririren.framework.ApplicationHome;
import com.bririren.persistence.LocalPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The user controls kept in EP_USER_CONT: a user with rows of a control type sees only the rows
 * that belong to the ids listed there (stock reference categories, customer and supplier
 * categories, applications whose documents the user sees only when they are the user's own). A
 * user without rows of a type is not restricted by it.
 */
public final class UserAccessControl {

    public static final String CONT_TYPE_STOCK_REF_CAT = "STKREFCAT";
    public static final String CONT_TYPE_CUSTOMER_CAT = "CUSTOMERCAT";
    public static final String CONT_TYPE_SUPPLIER_CAT = "SUPPLIERCAT";
    public static final String CONT_TYPE_OWN_DOCUMENT = "OWNDOC";
    private static final Log LOG = LogFactory.getLog(UserAccessControl.class);

    /**
     * The clause that keeps the rows of the table whose stock item is of a reference category the
     * home's user may see; empty when the user is not restricted.
     */
    public static String getStkRefCatClause(ApplicationHome applicationHome, String tableName) {
        String ids = getUserControlIdList(applicationHome.getUserId(), CONT_TYPE_STOCK_REF_CAT);
        return ids == null ? "" : tableName + ".STK_ID IN (SELECT STK_ID FROM STKMAS WHERE REF_CAT_ID IN (" + ids + "))";
    }

    /**
     * The ids of the user's controls of the type as a list of SQL literals ('A', 'B'), or null when
     * the user has none.
     */
    public static String getUserControlIdList(String userId, String contType) {
        List<String> literals = new ArrayList<>();
        Connection connection = LocalPersistence.getSharedConnection();
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT CONT_ID FROM EP_USER_CONT WHERE USER_ID = ? AND CONT_TYPE = ? ORDER BY CONT_ID")) {
            statement.setString(1, userId);
            statement.setString(2, contType);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    literals.add(toLiteral(resultSet.getString(1)));
                }
            }
        } catch (SQLException ex) {
            LOG.error("error reading user controls", ex);
            throw new IllegalStateException("error reading user controls", ex);
        }
        return literals.isEmpty() ? null : String.join(", ", literals);
    }

    /**
     * The text as an SQL string literal.
     */
    public static String toLiteral(String text) {
        return text == null ? "NULL" : "'" + text.replace("'", "''") + "'";
    }

    private UserAccessControl() {
    }
}
