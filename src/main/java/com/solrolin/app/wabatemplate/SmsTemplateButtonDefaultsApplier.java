package com.solrolin.app.wabatemplate;

import com.bririren.framework.Calculator;

/**
 * Defaults for a new button of the selected template: its smsId and the next line number.
 */
public class SmsTemplateButtonDefaultsApplier extends SmsTemplateLineDefaultsApplier {

    public SmsTemplateButtonDefaultsApplier(Calculator lineNoCalculator) {
        super(lineNoCalculator);
    }
}
