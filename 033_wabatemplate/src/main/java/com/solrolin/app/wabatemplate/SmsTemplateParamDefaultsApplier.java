package com.solrolin.app.wabatemplate;

import com.bririren.framework.Calculator;
import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.pst.entity.SmsTemplate;
import com.bririren.pst.entity.SmsTemplateParam;

import java.math.BigDecimal;

/**
 * Defaults for a new line of the selected template: its smsId (the SmsTemplate value context
 * found in initialize) and the line number after the largest one the block holds, as the block's
 * max calculator last found it (1 for the first line).
 */
public class SmsTemplateParamDefaultsApplier extends DatabaseDefaultsApplier {

    private static final String PROPERTY_SMS_ID = "smsId";
    private final Calculator lineNoCalculator;
    private ValueContext smsTemplateValueContext;

    public SmsTemplateParamDefaultsApplier(Calculator lineNoCalculator) {
        this.lineNoCalculator = lineNoCalculator;
    }

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        super.applyDefaults(applicant, valueContexts);
        SmsTemplateParam smsTemplateParam = (SmsTemplateParam) applicant;
        if (smsTemplateValueContext != null) {
            smsTemplateParam.setSmsId((String) smsTemplateValueContext.getContextValue(PROPERTY_SMS_ID));
        }
        Object maxLineNo = lineNoCalculator.getCurrentValue();
        smsTemplateParam.setLineNo((maxLineNo == null ? BigDecimal.ZERO : new BigDecimal(maxLineNo.toString())).add(BigDecimal.ONE));
    }

    @Override
    public void initialize(ValueContext[] valueContexts) {
        super.initialize(valueContexts);
        smsTemplateValueContext = ValueContextUtility.findValueContext(valueContexts, SmsTemplate.class.getName());
    }

    @Override
    public void cleanup() {
        super.cleanup();
        smsTemplateValueContext = null;
    }
}
