/*
 * Mutable bean holding three BigDecimal keys and one shop identifier string, each exposed through
 * a getter and setter that store and return it unchanged; all four start as null, and nothing here
 * checks them or links them to each other.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table POS_MC_SCOPE.
 */
public class PosMcScope {

    private BigDecimal recKey;
    private BigDecimal mainRecKey;
    private BigDecimal masRecKey;
    private String shopId;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public BigDecimal getMainRecKey() {
        return mainRecKey;
    }

    public void setMainRecKey(BigDecimal mainRecKey) {
        this.mainRecKey = mainRecKey;
    }

    public BigDecimal getMasRecKey() {
        return masRecKey;
    }

    public void setMasRecKey(BigDecimal masRecKey) {
        this.masRecKey = masRecKey;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
