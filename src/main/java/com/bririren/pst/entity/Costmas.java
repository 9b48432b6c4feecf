/*
 * Mutable holder for one row: a BigDecimal recKey plus three strings, with plain getters and
 * setters, no validation, and identity-based equality because equals and hashCode are not
 * overridden.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table COSTMAS.
 */
public class Costmas {

    /**
     * BigDecimal equality counts scale, so keys 7 and 7.0 are not equal under equals.
     */
    private BigDecimal recKey;
    private String costId;
    private String orgId;
    private String description;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getCostId() {
        return costId;
    }

    public void setCostId(String costId) {
        this.costId = costId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
