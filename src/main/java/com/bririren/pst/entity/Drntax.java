/*
 * Holds one row of DRNTAX as a four-field bean with plain accessors and no validation, so nulls
 * pass through unchanged.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table DRNTAX.
 */
public class Drntax {

    private BigDecimal recKey;
    private BigDecimal masRecKey;
    /**
     * accName and qrRandom are opaque strings: nothing here builds, parses or checks them.
     */
    private String accName;
    private String qrRandom;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public BigDecimal getMasRecKey() {
        return masRecKey;
    }

    public void setMasRecKey(BigDecimal masRecKey) {
        this.masRecKey = masRecKey;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getQrRandom() {
        return qrRandom;
    }

    public void setQrRandom(String qrRandom) {
        this.qrRandom = qrRandom;
    }
}
