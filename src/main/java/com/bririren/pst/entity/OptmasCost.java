/*
 * Holds four values of one record, each with a plain getter and setter; all start null, and
 * setters accept any value, null included.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table OPTMAS_COST.
 */
public class OptmasCost {

    /**
     * Compare BigDecimal keys with compareTo, since equals treats 4 and 4.0 as different.
     */
    private BigDecimal recKey;
    private String optId;
    private String orgId;
    private String costId;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getOptId() {
        return optId;
    }

    public void setOptId(String optId) {
        this.optId = optId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getCostId() {
        return costId;
    }

    public void setCostId(String costId) {
        this.costId = costId;
    }
}
