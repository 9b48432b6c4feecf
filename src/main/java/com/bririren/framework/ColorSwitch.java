package com.bririren.framework;

import java.awt.Color;

/**
 * Colours the rows of a block; null means the usual colour.
 */
public interface ColorSwitch {

    Color getSuggestedColor(Object bean, ValueContext[] valueContexts);
}
