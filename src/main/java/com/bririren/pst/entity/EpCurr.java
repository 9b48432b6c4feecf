/*
 * Holds one row of EP_CURR as a four-field bean with plain accessors, no validation and
 * identity-based equality.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_CURR.
 */
public class EpCurr {

    private BigDecimal recKey;
    private String orgId;
    private String currId;
    /**
     * decPlace is a boxed Integer, so it can be null, negative or large. Unboxing a null throws
     * NullPointerException.
     */
    private Integer decPlace;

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

    public Integer getDecPlace() {
        return decPlace;
    }

    public void setDecPlace(Integer decPlace) {
        this.decPlace = decPlace;
    }
}
