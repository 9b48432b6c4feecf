package com.bririren.framework;

import java.util.List;

/**
 * An aggregate over the rows of a block, such as a column sum.
 */
public interface Calculator {

    String getLabel();

    void calculate(List<Object> rows);

    Object getCurrentValue();
}
