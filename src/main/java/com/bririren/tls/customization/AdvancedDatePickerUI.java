package com.bririren.tls.customization;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

import org.jdesktop.swingx.plaf.basic.BasicDatePickerUI;

/**
 * The look of the program's date pickers (installed by Main as DatePickerUI): the basic picker.
 */
public class AdvancedDatePickerUI extends BasicDatePickerUI {

    public static ComponentUI createUI(JComponent component) {
        return new AdvancedDatePickerUI();
    }
}
