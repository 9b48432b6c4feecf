/*
 * Plain mutable bean whose four properties start as null and change only through their setters;
 * each getter returns exactly what was last set, and no method validates, trims or copies a value.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table POS_MC_CODE.
 */
public class PosMcCode {

    private BigDecimal recKey;
    private String mcId;
    private String orgId;
    private String mcName;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getMcId() {
        return mcId;
    }

    public void setMcId(String mcId) {
        this.mcId = mcId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getMcName() {
        return mcName;
    }

    public void setMcName(String mcName) {
        this.mcName = mcName;
    }
}
