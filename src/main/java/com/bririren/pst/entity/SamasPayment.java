/*
 * Holds one payment recorded against a sales document: method id, amount, references, date, user,
 * status and site number. The fields are nullable wrappers stored as given, so a payment can exist
 * here without an amount, method or parent key.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table SAMAS_PAYMENT: a payment of a sales document.
 */
public class SamasPayment {

    private BigDecimal recKey;
    private BigDecimal masRecKey;
    private String pmId;
    /**
     * Received amount as an exact BigDecimal. Summing payments needs a null check first, since
     * BigDecimal.add throws on a null argument.
     */
    private BigDecimal payReceive;
    private String payRef;
    private String ref1;
    /**
     * The getter returns the stored mutable Date itself, so a caller who changes it changes this
     * payment's date.
     */
    private Date payDate;
    private String payUserId;
    private Character payStatus;
    /**
     * Integer wrapper, so an unset site reads as null, and auto-unboxing that null to int throws a
     * NullPointerException.
     */
    private Integer siteNum;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public BigDecimal getMasRecKey() {
        return masRecKey;
    }

    public void setMasRecKey(BigDecimal masRecKey) {
        this.masRecKey = masRecKey;
    }

    public String getPmId() {
        return pmId;
    }

    public void setPmId(String pmId) {
        this.pmId = pmId;
    }

    public BigDecimal getPayReceive() {
        return payReceive;
    }

    public void setPayReceive(BigDecimal payReceive) {
        this.payReceive = payReceive;
    }

    public String getPayRef() {
        return payRef;
    }

    public void setPayRef(String payRef) {
        this.payRef = payRef;
    }

    public String getRef1() {
        return ref1;
    }

    public void setRef1(String ref1) {
        this.ref1 = ref1;
    }

    public Date getPayDate() {
        return payDate;
    }

    public void setPayDate(Date payDate) {
        this.payDate = payDate;
    }

    public String getPayUserId() {
        return payUserId;
    }

    public void setPayUserId(String payUserId) {
        this.payUserId = payUserId;
    }

    public Character getPayStatus() {
        return payStatus;
    }

    public void setPayStatus(Character payStatus) {
        this.payStatus = payStatus;
    }

    public Integer getSiteNum() {
        return siteNum;
    }

    public void setSiteNum(Integer siteNum) {
        this.siteNum = siteNum;
    }
}
