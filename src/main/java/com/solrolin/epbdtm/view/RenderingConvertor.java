package com.solrolin.epbdtm.view;

/**
 * Turns the value of a table cell into what the cell shows.
 */
public interface RenderingConvertor {

    Object convert(Object value);
}
