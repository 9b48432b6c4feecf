package com.bririren.tls.customization;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.jdesktop.swingx.plaf.basic.BasicMonthViewUI;

/**
 * The look of the month view of the program's date pickers (installed by Main as MonthViewUI):
 * the basic month view.
 */
public class AdvancedMonthViewUI extends BasicMonthViewUI {

    public static ComponentUI createUI(JComponent component) {
        return new AdvancedMonthViewUI();
    }
}
