/*
 * Mutable bean for one EP_LOC row with plain, unchecked getters and setters.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_LOC.
 */
public class EpLoc {

    private String locId;
    private String orgId;
    private String name;
    /**
     * Null until set. The class defines no equals or hashCode, so two EpLoc objects with the same
     * recKey are still distinct by identity.
     */
    private BigDecimal recKey;

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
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

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }
}
