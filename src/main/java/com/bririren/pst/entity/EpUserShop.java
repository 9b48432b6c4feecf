/*
 * Mutable bean for one EP_USER_SHOP row linking a userId to a shopId. It has plain accessors, no
 * validation and no equals, so duplicates compare by identity only.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_USER_SHOP.
 */
public class EpUserShop {

    private BigDecimal recKey;
    private String userId;
    private String shopId;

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

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
