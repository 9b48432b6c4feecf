/*
 * Unique check: counts the table's rows that hold the same field values, excluding the row itself
 * when it already has a key.
 */
package com.bririren.persistence.validator;

import com.bririren.framework.Validation;
import com.bririren.persistence.EntityMapper;

import java.util.List;

/**
 * Refuses a row whose fields hold values another row of the table already has.
 */
public class UniqueDatabaseValidator extends DatabaseValidator {

    public UniqueDatabaseValidator(Class<?> entityClass, String[] fieldNames, int level) {
        super(entityClass, fieldNames, fieldNames, level);
    }

    @Override
    protected Validation check(Object applicant, List<Object> values) throws Exception {
        Object recKey = EntityMapper.getValue(applicant, "recKey");
        // A new row without recKey is compared with every row; a saved row adds REC_KEY <> ? so
        // its own stored copy is not counted.
        int count = recKey == null ? count(values, null, null) : count(values, "REC_KEY <> ?", recKey);
        return count == 0 ? null : createValidation(level, getDescription() + " already exists");
    }
}
