/*
 * Mutable bean for one EP_USER_STORE row linking a userId to a storeId. It mirrors EpUserShop
 * field for field except for the name of the second id, and its accessors do no checking.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_USER_STORE.
 */
public class EpUserStore {

    private BigDecimal recKey;
    private String userId;
    private String storeId;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }
}
