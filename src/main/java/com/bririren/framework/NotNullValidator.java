/*
 * Checks one field of a row, read through EntityMapper, and returns a validation at the level
 * given to the constructor when the value is null or blank, or null when the row passes.
 * Initialize and cleanup do nothing, so the validator keeps no state between calls beyond its
 * field name and level.
 */
package com.bririren.framework;

import com.bririren.persistence.EntityMapper;

/**
 * Refuses a row whose field is null or empty.
 */
public class NotNullValidator implements Validator {

    private final String fieldName;
    private final int level;

    public NotNullValidator(String fieldName, int level) {
        this.fieldName = fieldName;
        this.level = level;
    }

    @Override
    public String[] getAssociatedFieldNames() {
        return new String[]{fieldName};
    }

    @Override
    public String getDescription() {
        return fieldName;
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
    public Validation validate(Object applicant, ValueContext[] valueContexts) {
        Object value = EntityMapper.getValue(applicant, fieldName);
        // Text that trims to nothing also counts as empty, so a string of spaces fails, as does
        // any value whose toString is blank.
        if (value != null && !"".equals(value.toString().trim())) {
            return null;
        }
        Validation validation = new Validation();
        validation.setResultLevel(level);
        validation.setResultDescription(fieldName + " must not be empty");
        return validation;
    }

    @Override
    public void cleanup() {
    }
}
