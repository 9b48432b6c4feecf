/*
 * Pairs a user id with a store id within an organisation, plus a row key of its own, as a plain
 * bean. Nothing here prevents duplicate store and user pairs or checks that the store or user
 * exists.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table STOREMAS_USER.
 */
public class StoremasUser {

    private BigDecimal recKey;
    private String storeId;
    private String userId;
    private String orgId;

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }
}
