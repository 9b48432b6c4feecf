/*
 * Turns CriteriaItem arrays into parenthesised WHERE fragments, joins fragments with AND or OR,
 * and wraps them into SELECT and ORDER BY text, with column names derived by EntityMapper. Each
 * clause builder appends its bind values to the caller's parameter list as it writes the matching
 * "?", so one list passed through several calls stays aligned with the final SQL. Items and
 * clauses that have nothing to compare are dropped instead of producing empty conditions.
 */
package com.bririren.persistence;

import com.bririren.framework.CriteriaItem;
import com.bririren.framework.OrderItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds SQL from beans and criteria: class EpApp is table EP_APP and property srcRecKey is
 * column SRC_REC_KEY. Bind values are appended to the caller's list in the order of their "?".
 */
public final class SQLUtility {

    /**
     * The clause of one item, or null when it has no value to compare with.
     */
    static String toClause(CriteriaItem criteriaItem, List<Object> parameters) {
        Object[] values = criteriaItem.getValuesCopy();
        // A raw clause is used as written: its values are appended without toJdbc and without the
        // include-null wrapping.
        if (criteriaItem.getClause() != null) {
            for (Object value : values) {
                parameters.add(value);
            }
            return "(" + criteriaItem.getClause() + ")";
        }
        // No values, or a single null or empty value, means no condition; several values are kept
        // even when the first is null.
        if (values.length == 0 || (values.length == 1 && (values[0] == null || "".equals(values[0])))) {
            return null;
        }
        String column = EntityMapper.getColumnName(criteriaItem.getFieldName());
        String keyWord = criteriaItem.getKeyWord().trim().toUpperCase();
        String clause;
        if ("BETWEEN".equals(keyWord)) {
            clause = column + " BETWEEN ? AND ?";
            parameters.add(EntityMapper.toJdbc(values[0]));
            // With one value both ends are that value: [5] gives COL BETWEEN ? AND ? bound to 5
            // and 5.
            parameters.add(EntityMapper.toJdbc(values.length > 1 ? values[1] : values[0]));
        } else if ("IN".equals(keyWord)) {
            StringBuilder marks = new StringBuilder();
            for (Object value : values) {
                marks.append(marks.length() == 0 ? "?" : ", ?");
                parameters.add(EntityMapper.toJdbc(value));
            }
            clause = column + " IN (" + marks + ")";
        } else if ("LIKE".equals(keyWord)) {
            String text = values[0].toString();
            clause = "UPPER(" + column + ") LIKE ?";
            // Matching ignores case; text without % is wrapped, so "ab" binds %AB%, while "ab%"
            // binds AB% as a prefix match.
            parameters.add((text.contains("%") ? text : "%" + text + "%").toUpperCase());
        } else {
            // Any other keyword, such as >= or <>, is placed verbatim between the column and the
            // mark.
            clause = column + " " + keyWord + " ?";
            parameters.add(EntityMapper.toJdbc(values[0]));
        }
        // Example: ORG_ID compared with = gives (ORG_ID = ? OR ORG_ID IS NULL).
        return criteriaItem.isIncludingNull() ? "(" + clause + " OR " + column + " IS NULL)" : clause;
    }

    private static String toClause(CriteriaItem[] criteriaItems, List<Object> parameters, String connective) {
        List<String> clauses = new ArrayList<>();
        if (criteriaItems != null) {
            for (CriteriaItem criteriaItem : criteriaItems) {
                // Null items and items with nothing to compare are skipped, and none of their
                // values are added.
                String clause = criteriaItem == null ? null : toClause(criteriaItem, parameters);
                if (clause != null) {
                    clauses.add(clause);
                }
            }
        }
        // An empty result is "" rather than null, which toSQL treats as having no WHERE.
        return clauses.isEmpty() ? "" : "(" + String.join(connective, clauses) + ")";
    }

    public static String toClauseWithAnds(CriteriaItem[] criteriaItems, List<Object> parameters) {
        return toClause(criteriaItems, parameters, " AND ");
    }

    public static String toClauseWithOrs(CriteriaItem[] criteriaItems, List<Object> parameters) {
        return toClause(criteriaItems, parameters, " OR ");
    }

    private static String connectClauses(String[] clauses, String connective) {
        List<String> parts = new ArrayList<>();
        for (String clause : clauses) {
            // Blank and null clauses drop out: {"(A = ?)", "", null} joined with AND gives ((A =
            // ?)).
            if (clause != null && clause.trim().length() != 0) {
                parts.add(clause);
            }
        }
        return parts.isEmpty() ? "" : "(" + String.join(connective, parts) + ")";
    }

    public static String connectClausesWithAnds(String[] clauses) {
        return connectClauses(clauses, " AND ");
    }

    public static String connectClausesWithOrs(String[] clauses) {
        return connectClauses(clauses, " OR ");
    }

    /**
     * SELECT of the table of the class, with the where clause when there is one.
     *
     * @param columnNames the columns to select, or null for all
     */
    public static <T> String toSQL(Class<T> beanClass, String[] columnNames, String whereClause) {
        // Null column names select *, and a null or blank where clause adds no WHERE.
        return "SELECT " + (columnNames == null ? "*" : String.join(", ", columnNames)) + " FROM " + EntityMapper.getTableName(beanClass)
                + (whereClause == null || whereClause.trim().length() == 0 ? "" : " WHERE " + whereClause);
    }

    public static <T> String toSQLWithAnds(Class<T> beanClass, String[] columnNames, CriteriaItem[] criteriaItems, List<Object> parameters) {
        return toSQL(beanClass, columnNames, toClauseWithAnds(criteriaItems, parameters));
    }

    /**
     * ORDER BY of the properties; a missing flag means ascending, false descending.
     */
    public static String toOrderBy(String[] fieldNames, boolean[] ascendings) {
        List<String> orders = new ArrayList<>();
        for (int i = 0; i < fieldNames.length; i++) {
            // Flags shorter than the names default to ascending: names docDate and recKey with
            // flags {false} give " ORDER BY DOC_DATE DESC, REC_KEY ASC", and the leading space
            // lets callers append the result directly.
            orders.add(EntityMapper.getColumnName(fieldNames[i]) + (i < ascendings.length && !ascendings[i] ? " DESC" : " ASC"));
        }
        return orders.isEmpty() ? "" : " ORDER BY " + String.join(", ", orders);
    }

    public static String toOrderBy(OrderItem[] orderItems) {
        String[] fieldNames = new String[orderItems.length];
        boolean[] ascendings = new boolean[orderItems.length];
        for (int i = 0; i < orderItems.length; i++) {
            fieldNames[i] = orderItems[i].getFieldName();
            ascendings[i] = orderItems[i].isAscending();
        }
        return toOrderBy(fieldNames, ascendings);
    }

    private SQLUtility() {
    }
}
