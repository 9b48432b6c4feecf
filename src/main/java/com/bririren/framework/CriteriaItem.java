package com.bririren.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * A search condition: a bean property compared by a key word ("=", ">=", "<=", " LIKE ",
 * " BETWEEN ", " IN ") with its values, or a raw SQL clause whose "?" take the values in order. An
 * item with no value is an empty slot of a search form and selects nothing.
 */
public class CriteriaItem {

    /**
     * A condition no row meets.
     */
    public static final CriteriaItem NEVER_TRUE = new CriteriaItem("1 = 0");
    private final String fieldName;
    private final Class<?> valueType;
    private final String clause;
    private final List<Object> values = new ArrayList<>();
    private String keyWord = "=";
    private boolean includingNull;

    public CriteriaItem(String fieldName, Class<?> valueType) {
        this.fieldName = fieldName;
        this.valueType = valueType;
        this.clause = null;
    }

    public CriteriaItem(String clause) {
        this.fieldName = null;
        this.valueType = null;
        this.clause = clause;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Class<?> getValueType() {
        return valueType;
    }

    /**
     * The raw clause, or null for a property condition.
     */
    public String getClause() {
        return clause;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    /**
     * Whether rows whose property is null also meet the condition.
     */
    public boolean isIncludingNull() {
        return includingNull;
    }

    public void setIncludingNull(boolean includingNull) {
        this.includingNull = includingNull;
    }

    /**
     * Makes the value the only one.
     */
    public void setValue(Object value) {
        values.clear();
        if (value != null) {
            values.add(value);
        }
    }

    public void addValue(Object value) {
        values.add(value);
    }

    public Object getValue() {
        return values.isEmpty() ? null : values.get(0);
    }

    public Object[] getValuesCopy() {
        return values.toArray();
    }

    public void clearValues() {
        values.clear();
    }

    /**
     * A new item with the same field, key word and values.
     */
    public CriteriaItem copy() {
        CriteriaItem copy = clause == null ? new CriteriaItem(fieldName, valueType) : new CriteriaItem(clause);
        copy.keyWord = keyWord;
        copy.includingNull = includingNull;
        copy.values.addAll(values);
        return copy;
    }
}
