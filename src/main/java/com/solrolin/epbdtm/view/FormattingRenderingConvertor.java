/*
 * Turns a cell value into display text by the format chosen at construction: dates as yyyy-MM-dd,
 * line numbers as whole numbers, and anything else by the session's quantity format. Null and
 * values of an unexpected type pass through unchanged.
 */
package com.solrolin.epbdtm.view;

import com.solrolin.epbfrw.EpbSharedObjects;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * Shows a cell value in one of the program's formats.
 */
public class FormattingRenderingConvertor implements RenderingConvertor {

    /**
     * The formats: a date, a whole line number, a quantity.
     */
    public enum FormatterType {
        Date, LineNumber, Quantity
    }

    private final FormatterType formatterType;

    public FormattingRenderingConvertor(FormatterType formatterType) {
        this.formatterType = formatterType;
    }

    @Override
    public Object convert(Object value) {
        if (value == null) {
            return null;
        }
        switch (formatterType) {
            case Date:
                return value instanceof java.util.Date ? new SimpleDateFormat("yyyy-MM-dd").format((java.util.Date) value) : value;
            case LineNumber:
                // Pattern "0" shows no decimals or grouping, so 7.0 shows as 7.
                return value instanceof Number ? new DecimalFormat("0").format(value) : value;
            // Quantity lands here: under the pattern "0.####", 2.50 shows as 2.5 and 3 as 3.
            default:
                return value instanceof Number ? EpbSharedObjects.getQuantityFormat().format(value) : value;
        }
    }
}
