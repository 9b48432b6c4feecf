package com.bririren.persistence.lov;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.LocalPersistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A pick list: the columns of a table, the first being the key that is picked. An org-bound list
 * shows only the rows of the home org.
 */
public class LOVBean {

    private static final Log LOG = LogFactory.getLog(LOVBean.class);
    private final String tableName;
    private final String[] columnNames;
    private final String orgColumnName;
    private final String clause;

    /**
     * @param tableName the table
     * @param columnNames the key column, then the columns shown beside it
     * @param orgColumnName the column that holds the home org, or null for every org
     * @param clause a further condition, or null
     */
    public LOVBean(String tableName, String[] columnNames, String orgColumnName, String clause) {
        this.tableName = tableName;
        this.columnNames = columnNames;
        this.orgColumnName = orgColumnName;
        this.clause = clause;
    }

    public String getTableName() {
        return tableName;
    }

    public String[] getColumnNames() {
        return columnNames.clone();
    }

    public String getKeyColumnName() {
        return columnNames[0];
    }

    /**
     * The rows whose columns contain the filter text, each as column name to value.
     */
    public List<Map<String, Object>> query(ValueContext[] valueContexts, String filter) {
        List<Object> parameters = new ArrayList<>();
        StringBuilder sql = new StringBuilder("SELECT DISTINCT " + String.join(", ", columnNames) + " FROM " + tableName + " WHERE 1 = 1");
        ApplicationHome applicationHome = ValueContextUtility.findApplicationHome(valueContexts);
        if (orgColumnName != null && applicationHome != null) {
            sql.append(" AND ").append(orgColumnName).append(" = ?");
            parameters.add(applicationHome.getOrgId());
        }
        if (clause != null) {
            sql.append(" AND (").append(clause).append(")");
        }
        if (filter != null && filter.trim().length() != 0) {
            List<String> likes = new ArrayList<>();
            for (String columnName : columnNames) {
                likes.add("UPPER(CAST(" + columnName + " AS VARCHAR(4000))) LIKE ?");
                parameters.add("%" + filter.trim().toUpperCase() + "%");
            }
            sql.append(" AND (").append(String.join(" OR ", likes)).append(")");
        }
        sql.append(" ORDER BY ").append(columnNames[0]);
        List<Map<String, Object>> rows = new ArrayList<>();
        Connection connection = LocalPersistence.getSharedConnection();
        try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
            for (int i = 0; i < parameters.size(); i++) {
                statement.setObject(i + 1, parameters.get(i));
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                while (resultSet.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        row.put(metaData.getColumnLabel(i), resultSet.getObject(i));
                    }
                    rows.add(row);
                }
            }
        } catch (SQLException ex) {
            LOG.error("error querying " + sql, ex);
            throw new IllegalStateException("error querying " + tableName, ex);
        }
        return rows;
    }
}
