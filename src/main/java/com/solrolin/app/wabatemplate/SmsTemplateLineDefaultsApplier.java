package com.solrolin.app.wabatemplate;

import com.bririren.framework.Calculator;
import com.bririren.framework.ValueContext;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.persistence.EntityMapper;
import com.bririren.pst.entity.SmsTemplate;

import java.math.BigDecimal;

/**
 * Defaults for a new line (parameter or button) of the selected template: its smsId (the
 * SmsTemplate value context found in initialize) and the line number after the largest one the
 * block holds, as the block's max calculator last found it (1 for the first line).
 */
public class SmsTemplateLineDefaultsApplier extends DatabaseDefaultsApplier {

    private static final String PROPERTY_SMS_ID = "smsId";
    private static final String PROPERTY_LINE_NO = "lineNo";
    private final Calculator lineNoCalculator;
    private ValueContext smsTemplateValueContext;

    public SmsTemplateLineDefaultsApplier(Calculator lineNoCalculator) {
        this.lineNoCalculator = lineNoCalculator;
    }

    @Override
    public void applyDefaults(Object applicant, ValueContext[] valueContexts) {
        super.applyDefaults(applicant, valueContexts);
        if (smsTemplateValueContext != null) {
            EntityMapper.setValue(applicant, PROPERTY_SMS_ID, smsTemplateValueContext.getContextValue(PROPERTY_SMS_ID));
        }
        Object maxLineNo = lineNoCalculator.getCurrentValue();
        EntityMapper.setValue(applicant, PROPERTY_LINE_NO, (maxLineNo == null ? BigDecimal.ZERO : new BigDecimal(maxLineNo.toString())).add(BigDecimal.ONE));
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
