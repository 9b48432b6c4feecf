package com.bririren.persistence.validator;

import com.bririren.framework.Validation;

import java.util.List;

/**
 * Refuses a row whose fields hold values no row of the referenced table has.
 */
public class ForeignDatabaseValidator extends DatabaseValidator {

    public ForeignDatabaseValidator(Class<?> entityClass, String fieldName, int level) {
        this(entityClass, new String[]{fieldName}, new String[]{fieldName}, level);
    }

    public ForeignDatabaseValidator(Class<?> entityClass, String[] fieldNames, int level) {
        this(entityClass, fieldNames, fieldNames, level);
    }

    /**
     * @param entityFieldName the field of the referenced entity
     * @param fieldName the field of the row
     */
    public ForeignDatabaseValidator(Class<?> entityClass, String entityFieldName, String fieldName, int level) {
        this(entityClass, new String[]{entityFieldName}, new String[]{fieldName}, level);
    }

    public ForeignDatabaseValidator(Class<?> entityClass, String[] entityFieldNames, String[] fieldNames, int level) {
        super(entityClass, entityFieldNames, fieldNames, level);
    }

    @Override
    protected Validation check(Object applicant, List<Object> values) throws Exception {
        return count(values, null, null) != 0 ? null : createValidation(level, getDescription() + " does not exist");
    }
}
