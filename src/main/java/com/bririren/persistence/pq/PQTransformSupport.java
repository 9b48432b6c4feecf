/*
 * Turns an id held in a row's field into a value read from another table, for display. transform
 * reads the key from the row and builds a SELECT of one column whose key column equals it. When
 * the instance is org-bound it adds an ORG_ID condition. The query runs on LocalPersistence's
 * shared connection. The first column of the first row found is returned; a null key, no matching
 * row or any exception gives null, and an exception is also logged under the transform's name.
 */
package com.bririren.persistence.pq;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.TransformSupport;
import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.LocalPersistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shows the name of the id in a field: a column of the row of another table whose key is the
 * field's value, in the row's org (or the home org) when that table is kept per org.
 */
public class PQTransformSupport extends TransformSupport {

    private static final Log LOG = LogFactory.getLog(PQTransformSupport.class);
    private final String tableName;
    private final String keyColumnName;
    private final String valueColumnName;
    /**
     * When true the query gets a second condition, ORG_ID = ?, and the org id becomes parameter 2.
     */
    private final boolean orgBound;

    /**
     * The parent receives the source field first and the name second, the reverse of this
     * constructor's order.
     */
    public PQTransformSupport(String name, String sourceFieldName, String tableName, String keyColumnName, String valueColumnName, boolean orgBound) {
        super(sourceFieldName, name);
        this.tableName = tableName;
        this.keyColumnName = keyColumnName;
        this.valueColumnName = valueColumnName;
        this.orgBound = orgBound;
    }

    @Override
    public Object transform(Object rowObject, ValueContext[] valueContexts) {
        Object key = EntityMapper.getValue(rowObject, getSourceFieldName());
        if (key == null) {
            return null;
        }
        // Only the key and the org are bound; the table and column names given at construction are
        // written into the SQL text.
        String sql = "SELECT " + valueColumnName + " FROM " + tableName + " WHERE " + keyColumnName + " = ?";
        Object orgId = null;
        if (orgBound) {
            // The row's own orgId wins; the home's org is used only when the row has none, so a
            // row of org A is looked up in A even under a home of org B.
            orgId = EntityMapper.getValue(rowObject, "orgId");
            ApplicationHome applicationHome = ValueContextUtility.findApplicationHome(valueContexts);
            if (orgId == null && applicationHome != null) {
                orgId = applicationHome.getOrgId();
            }
            sql += " AND ORG_ID = ?";
        }
        try (PreparedStatement statement = LocalPersistence.getSharedConnection().prepareStatement(sql)) {
            statement.setObject(1, EntityMapper.toJdbc(key));
            if (orgBound) {
                // orgId can still be null when neither the row nor a home supplies one; a
                // condition ORG_ID = NULL matches no row in SQL, so the result is then null.
                statement.setObject(2, orgId);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                // Only the first row is read; when several rows match, the one returned depends on
                // the order the database gives.
                return resultSet.next() ? resultSet.getObject(1) : null;
            }
        } catch (Exception ex) {
            LOG.error("error transforming " + getName(), ex);
            return null;
        }
    }
}
