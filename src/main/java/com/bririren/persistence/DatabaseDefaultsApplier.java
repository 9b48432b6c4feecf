/*
 * Fills a new row from its table's column defaults. It reads those defaults from
 * INFORMATION_SCHEMA once per table name, caches them for the life of the class, and evaluates
 * each default expression with a SELECT from DUAL on the shared local connection. Only properties
 * that exist on the row's class and are still null take the evaluated value, so values set earlier
 * are kept.
 */
package com.bririren.persistence;

import com.bririren.framework.DefaultsApplier;
import com.bririren.framework.ValueContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Fills the properties of a new row whose columns have a default in the database.
 */
public class DatabaseDefaultsApplier implements DefaultsApplier {

    private static final Log LOG = LogFactory.getLog(DatabaseDefaultsApplier.class);
    /**
     * Keyed by table name and never cleared, so a default changed in the schema after the first
     * lookup is not seen.
     */
    private static final Map<String, Map<String, String>> COLUMN_DEFAULTS = new ConcurrentHashMap<>();

    @Override
    public void initialize(ValueContext[] valueContexts) {
    }

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        Connection connection = LocalPersistence.getSharedConnection();
        try {
            for (Map.Entry<String, String> entry : getColumnDefaults(connection, EntityMapper.getTableName(applicant.getClass())).entrySet()) {
                // The column name is turned into a property name; a column with no matching
                // property is skipped.
                String propertyName = StyleConvertor.toJavaStyle(entry.getKey());
                if (EntityMapper.getProperty(applicant.getClass(), propertyName) != null && EntityMapper.getValue(applicant, propertyName) == null) {
                    // The default text is put into the SQL as an expression, so it is evaluated
                    // again for each row, one statement per column.
                    try (PreparedStatement statement = connection.prepareStatement("SELECT " + entry.getValue() + " FROM DUAL");
                            ResultSet resultSet = statement.executeQuery()) {
                        // If the select returns no row, the property stays null.
                        if (resultSet.next()) {
                            EntityMapper.setValue(applicant, propertyName, resultSet.getObject(1));
                        }
                    }
                }
            }
        } catch (SQLException ex) {
            // An SQLException stops the remaining columns, but properties already filled keep
            // their values; the caller is not told.
            LOG.error("error applying defaults", ex);
        }
    }

    private static Map<String, String> getColumnDefaults(Connection connection, String tableName) throws SQLException {
        Map<String, String> defaults = COLUMN_DEFAULTS.get(tableName);
        if (defaults == null) {
            defaults = new LinkedHashMap<>();
            try (PreparedStatement statement = connection.prepareStatement(
                    "SELECT COLUMN_NAME, COLUMN_DEFAULT FROM INFORMATION_SCHEMA.COLUMNS WHERE TABLE_NAME = ? AND COLUMN_DEFAULT IS NOT NULL")) {
                statement.setString(1, tableName);
                try (ResultSet resultSet = statement.executeQuery()) {
                    while (resultSet.next()) {
                        defaults.put(resultSet.getString(1), resultSet.getString(2));
                    }
                }
            }
            // An empty map is cached too, so a table without defaults is not queried again.
            COLUMN_DEFAULTS.put(tableName, defaults);
        }
        return defaults;
    }

    @Override
    public void cleanup() {
    }
}
