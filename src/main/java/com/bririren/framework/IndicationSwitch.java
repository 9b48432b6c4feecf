package com.bririren.framework;

import java.awt.Color;

/**
 * Marks rows with a colour and a hint (HTML allowed); null means no mark.
 */
public interface IndicationSwitch {

    Color getIndicationColor(Object rowObject, ValueContext[] valueContexts, TransformSupport[] transformSupports);

    String getIndicationHint(Object rowObject, ValueContext[] valueContexts, TransformSupport[] transformSupports);

    void cleanup();
}
