/*
 * Mutable bean for one EXCEL_FINANCE_PARAM row: a parameter definition scoped by reportCode and
 * orgId, with an order, a code, a title and a one-character type. All of these are set through
 * plain, unchecked setters.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EXCEL_FINANCE_PARAM: one parameter of an Excel finance report, asked for before
 * the report opens. PARAM_TYPE D asks for a date, any other for text.
 */
public class ExcelFinanceParam {

    private BigDecimal recKey;
    private String reportCode;
    private String orgId;
    /**
     * Boxed Integer, so it may be null, and unboxing or comparing a null throws
     * NullPointerException. Values 1, 2 and 10 sort numerically, unlike the same values held as
     * text.
     */
    private Integer paramSequence;
    private String paramCode;
    private String paramTitle;
    /**
     * Boxed Character. A check such as Character.valueOf('D').equals(paramType) works when the
     * field is null, while paramType == 'D' unboxes and throws NullPointerException on null.
     */
    private Character paramType;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getReportCode() {
        return reportCode;
    }

    public void setReportCode(String reportCode) {
        this.reportCode = reportCode;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public Integer getParamSequence() {
        return paramSequence;
    }

    public void setParamSequence(Integer paramSequence) {
        this.paramSequence = paramSequence;
    }

    public String getParamCode() {
        return paramCode;
    }

    public void setParamCode(String paramCode) {
        this.paramCode = paramCode;
    }

    public String getParamTitle() {
        return paramTitle;
    }

    public void setParamTitle(String paramTitle) {
        this.paramTitle = paramTitle;
    }

    public Character getParamType() {
        return paramType;
    }

    public void setParamType(Character paramType) {
        this.paramType = paramType;
    }
}
