/*
 * Mutable bean for one EP_CURR_RATE row keyed by recKey. Each field has a plain getter and setter,
 * and nothing is checked or derived, so a new instance holds null everywhere until its setters
 * run.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table EP_CURR_RATE.
 */
public class EpCurrRate {

    private BigDecimal recKey;
    private String orgId;
    private String currId;
    /**
     * getEffDate returns this same Date object, not a copy, so changing the returned Date changes
     * the row.
     */
    private Date effDate;
    private BigDecimal currRate;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getCurrId() {
        return currId;
    }

    public void setCurrId(String currId) {
        this.currId = currId;
    }

    public Date getEffDate() {
        return effDate;
    }

    public void setEffDate(Date effDate) {
        this.effDate = effDate;
    }

    public BigDecimal getCurrRate() {
        return currRate;
    }

    public void setCurrRate(BigDecimal currRate) {
        this.currRate = currRate;
    }
}
