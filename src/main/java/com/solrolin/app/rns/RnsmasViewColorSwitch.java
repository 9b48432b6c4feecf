/*
 * Suggests a highlight color for a bean by reading its copyCounts property as text, stripping
 * commas and parsing it as a decimal. A count above zero gets the warning color, and anything else
 * gets null. Any throwable raised while reading or parsing is logged and also yields null.
 */
package com.solrolin.app.rns;

import com.bririren.framework.ColorSwitch;
import com.bririren.framework.ValueContext;

import java.awt.Color;
import java.math.BigDecimal;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class RnsmasViewColorSwitch implements ColorSwitch {
    
    public Color getSuggestedColor(Object bean, ValueContext[] valueContexts) {
        try {
            
            // copy counts may carry thousands separators
            BigDecimal copyCounts = new BigDecimal(PropertyUtils.getSimpleProperty(bean, PROPERTY_COPY_COUNTS).toString().replaceAll(",", ""));
            
            // A count of "1,250" parses to 1250 and gets the warning color, while "0" or a
            // negative count returns null.
            if (copyCounts != null && copyCounts.compareTo(BigDecimal.ZERO) > 0) {
                return warningColor;
            }else{
                return null;
            }

        } catch (Throwable throwable) {
            LOG.error("error getting suggested color", throwable);
            return null;
        }
    }

    private static final Log LOG = LogFactory.getLog(RnsmasViewColorSwitch.class);
    private static final String PROPERTY_COPY_COUNTS = "copyCounts";
    private final Color warningColor = new Color(255, 201, 14);

}
