/*
 * Plain bean carrying a store's key, id, organisation id and name. Every field starts null, and
 * the setters store values without trimming or checks, so uniqueness of storeId within an
 * organisation is not enforced here.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table STOREMAS.
 */
public class Storemas {

    private BigDecimal recKey;
    private String storeId;
    private String orgId;
    private String name;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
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
}
