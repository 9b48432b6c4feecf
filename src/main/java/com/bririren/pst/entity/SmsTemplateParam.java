/*
 * Holds one parameter value of a message template, found by smsId and positioned by lineNo. The
 * value is kept as raw text with no escaping or length check, and every field may be null.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table SMS_TEMPLATE_PARAM.
 */
public class SmsTemplateParam {

    private BigDecimal recKey;
    private String smsId;
    private BigDecimal lineNo;
    private String paramValue;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getSmsId() {
        return smsId;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public BigDecimal getLineNo() {
        return lineNo;
    }

    public void setLineNo(BigDecimal lineNo) {
        this.lineNo = lineNo;
    }

    public String getParamValue() {
        return paramValue;
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }
}
