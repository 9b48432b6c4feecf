/*
 * Holds one button of a message template, tied to the template through smsId and ordered by
 * lineNo, with a type code and its text. The fields are nullable and unchecked, so two buttons can
 * share a lineNo here.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table SMS_TEMPLATE_BUTTON.
 */
public class SmsTemplateButton {

    private BigDecimal recKey;
    private String smsId;
    /**
     * Line number as BigDecimal; order buttons with compareTo, since equals treats 1 and 1.0 as
     * different.
     */
    private BigDecimal lineNo;
    private Character buttonType;
    private String buttonText;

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

    public Character getButtonType() {
        return buttonType;
    }

    public void setButtonType(Character buttonType) {
        this.buttonType = buttonType;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
