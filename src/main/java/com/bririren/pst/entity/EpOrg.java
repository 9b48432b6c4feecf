package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_ORG.
 */
public class EpOrg {

    private BigDecimal recKey;
    private String orgId;
    private String name;
    private String masOrgId;
    private String currId;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMasOrgId() {
        return masOrgId;
    }

    public void setMasOrgId(String masOrgId) {
        this.masOrgId = masOrgId;
    }

    public String getCurrId() {
        return currId;
    }

    public void setCurrId(String currId) {
        this.currId = currId;
    }
}
