/*
 * Immutable pair of a field name and a sort direction, given in arrays to a block loader as its
 * order.
 */
package com.bririren.framework;

/**
 * A sort order on a bean property.
 */
public class OrderItem {

    private final String fieldName;
    private final boolean ascending;

    public OrderItem(String fieldName, boolean ascending) {
        this.fieldName = fieldName;
        this.ascending = ascending;
    }

    public String getFieldName() {
        return fieldName;
    }

    public boolean isAscending() {
        return ascending;
    }
}
