package com.solrolin.app.firpt.criterialModel;

/**
 * A report parameter as answered in the criteria dialog: the Java-style name of its code
 * (PARAM_CODE DATE_FROM is dateFrom) and the value given, a Date for a date parameter, text for
 * any other, null when left empty.
 */
public class CriteriaItem {

    private final String fieldName;
    private Object value;

    public CriteriaItem(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
