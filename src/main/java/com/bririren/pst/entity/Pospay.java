/*
 * Mutable bean of six private fields whose getters and setters store and return values unchanged,
 * starting as null.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table POSPAY.
 */
public class Pospay {

    private BigDecimal recKey;
    private String docId;
    /**
     * lineNo is a BigDecimal, whose equals also compares scale, so 2 and 2.00 are unequal;
     * compareTo treats them as equal.
     */
    private BigDecimal lineNo;
    private String orgId;
    /**
     * pmId is not checked against any payment method here.
     */
    private String pmId;
    /**
     * payRef is free text with no format check.
     */
    private String payRef;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public BigDecimal getLineNo() {
        return lineNo;
    }

    public void setLineNo(BigDecimal lineNo) {
        this.lineNo = lineNo;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getPmId() {
        return pmId;
    }

    public void setPmId(String pmId) {
        this.pmId = pmId;
    }

    public String getPayRef() {
        return payRef;
    }

    public void setPayRef(String payRef) {
        this.payRef = payRef;
    }
}
