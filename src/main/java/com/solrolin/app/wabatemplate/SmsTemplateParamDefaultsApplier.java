package com.solrolin.app.wabatemplate;

import com.bririren.framework.Calculator;

/**
 * Defaults for a new parameter of the selected template: its smsId and the next line number.
 */
public class SmsTemplateParamDefaultsApplier extends SmsTemplateLineDefaultsApplier {

    public SmsTemplateParamDefaultsApplier(Calculator lineNoCalculator) {
        super(lineNoCalculator);
    }
}
