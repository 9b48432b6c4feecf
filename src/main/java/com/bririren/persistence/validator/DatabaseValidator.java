/*
 * Base for validators that check a row's field values against rows of an entity's table. validate
 * collects the row's values with getFieldValues and skips the check when any of them is empty.
 * Otherwise it hands them to the subclass's check, which calls count to run a COUNT(*) query on
 * the shared connection. Any exception is logged and turned into a validation at level
 * Integer.MIN_VALUE. entityFieldNames and fieldNames pair up by index: the i-th row value is
 * compared with the i-th entity column, so both arrays need the same length and order.
 */
package com.bririren.persistence.validator;

import com.bririren.framework.Validation;
import com.bririren.framework.Validator;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.LocalPersistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A check of a row against a table: the fields of the row are compared with columns of the
 * table of an entity class.
 */
abstract class DatabaseValidator implements Validator {

    private static final Log LOG = LogFactory.getLog(DatabaseValidator.class);
    protected final Class<?> entityClass;
    protected final String[] entityFieldNames;
    protected final String[] fieldNames;
    /**
     * Result level that subclasses give a failed check; an error during validation uses
     * Integer.MIN_VALUE instead.
     */
    protected final int level;

    DatabaseValidator(Class<?> entityClass, String[] entityFieldNames, String[] fieldNames, int level) {
        this.entityClass = entityClass;
        this.entityFieldNames = entityFieldNames;
        this.fieldNames = fieldNames;
        this.level = level;
    }

    @Override
    public String[] getAssociatedFieldNames() {
        // Returns a copy, so callers cannot change the fields this validator reads.
        return fieldNames.clone();
    }

    @Override
    public String getDescription() {
        return String.join(", ", fieldNames);
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean suspendOthersWhenFail() {
        return false;
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
    }

    @Override
    public void cleanup() {
    }

    /**
     * The values of the row's fields, or null when one of them is empty.
     */
    protected List<Object> getFieldValues(Object applicant) {
        List<Object> values = new ArrayList<>();
        for (String fieldName : fieldNames) {
            Object value = EntityMapper.getValue(applicant, fieldName);
            // An empty string counts as missing too, so a half-filled set of fields is not checked
            // at all rather than reported.
            if (value == null || "".equals(value)) {
                return null;
            }
            values.add(EntityMapper.toJdbc(value));
        }
        return values;
    }

    /**
     * Counts the rows of the entity's table whose columns hold the values.
     */
    protected int count(List<Object> values, String extraClause, Object extraValue) throws Exception {
        List<String> clauses = new ArrayList<>();
        for (String entityFieldName : entityFieldNames) {
            clauses.add(EntityMapper.getColumnName(entityFieldName) + " = ?");
        }
        String sql = "SELECT COUNT(*) FROM " + EntityMapper.getTableName(entityClass) + " WHERE " + String.join(" AND ", clauses)
                + (extraClause == null ? "" : " AND " + extraClause);
        try (PreparedStatement statement = LocalPersistence.getSharedConnection().prepareStatement(sql)) {
            int index = 1;
            for (Object value : values) {
                statement.setObject(index++, value);
            }
            if (extraClause != null) {
                // index is already one past the last field value here, for example 3 after two
                // values, so the extra value is bound last.
                statement.setObject(index, extraValue);
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                // COUNT(*) always returns exactly one row, so the result of next() is not checked.
                resultSet.next();
                return resultSet.getInt(1);
            }
        }
    }

    protected Validation createValidation(int resultLevel, String description) {
        Validation validation = new Validation();
        validation.setResultLevel(resultLevel);
        validation.setResultDescription(description);
        return validation;
    }

    @Override
    public Validation validate(Object applicant, ValueContext[] valueContexts) {
        try {
            List<Object> values = getFieldValues(applicant);
            // A null from getFieldValues means an empty field; returning null reports no problem.
            return values == null ? null : check(applicant, values);
        } catch (Throwable throwable) {
            LOG.error("error validating", throwable);
            // The exception message becomes the description; getMessage may return null.
            return createValidation(Integer.MIN_VALUE, throwable.getMessage());
        }
    }

    protected abstract Validation check(Object applicant, List<Object> values) throws Exception;
}
