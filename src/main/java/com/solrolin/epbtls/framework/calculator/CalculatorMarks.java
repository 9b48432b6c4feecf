package com.solrolin.epbtls.framework.calculator;

import com.bririren.framework.Calculator;
import com.bririren.persistence.EntityMapper;

import java.math.BigDecimal;
import java.util.List;

/**
 * The calculators of the program: the sum of a numeric field over the rows of a block, shown
 * under the block, and the largest value of a field, which helpers read to number new rows.
 */
public final class CalculatorMarks {

    /**
     * The column sum of the field, labelled with the field name.
     */
    public static Calculator FieldCalculator(String fieldName) {
        return FieldCalculator(fieldName, fieldName);
    }

    /**
     * The column sum of the field; rows whose value is null add nothing.
     */
    public static Calculator FieldCalculator(final String fieldName, final String label) {
        return new FieldCalculator(fieldName, label) {
            @Override
            Object calculate(Object currentValue, BigDecimal value, Object rowValue) {
                return ((BigDecimal) currentValue).add(value);
            }

            @Override
            Object initialValue() {
                return BigDecimal.ZERO;
            }
        };
    }

    /**
     * The largest value of the field over the rows, as the row holds it; null when no row has one.
     */
    public static Calculator MaxCalculator(final String fieldName) {
        return new FieldCalculator(fieldName, "Max " + fieldName) {
            @Override
            Object calculate(Object currentValue, BigDecimal value, Object rowValue) {
                return currentValue == null || value.compareTo(toNumber(currentValue)) > 0 ? rowValue : currentValue;
            }

            @Override
            Object initialValue() {
                return null;
            }
        };
    }

    static BigDecimal toNumber(Object value) {
        return value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString().trim());
    }

    /**
     * Folds the numeric values of one field over the rows.
     */
    private abstract static class FieldCalculator implements Calculator {

        private final String fieldName;
        private final String label;
        private Object currentValue;

        FieldCalculator(String fieldName, String label) {
            this.fieldName = fieldName;
            this.label = label;
            this.currentValue = initialValue();
        }

        abstract Object initialValue();

        abstract Object calculate(Object currentValue, BigDecimal value, Object rowValue);

        @Override
        public String getLabel() {
            return label;
        }

        @Override
        public void calculate(List<Object> rows) {
            Object value = initialValue();
            for (Object row : rows) {
                Object rowValue = EntityMapper.getValue(row, fieldName);
                if (rowValue != null && rowValue.toString().trim().length() != 0) {
                    value = calculate(value, toNumber(rowValue), rowValue);
                }
            }
            currentValue = value;
        }

        @Override
        public Object getCurrentValue() {
            return currentValue;
        }
    }

    private CalculatorMarks() {
    }
}
