/*
 * Mutable bean for one EP_VERSION row with plain accessors.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_VERSION.
 */
public class EpVersion {

    private String epVersion;
    /**
     * Held as a String, so ordering these values as text puts "10" before "9".
     */
    private String epVerNum;
    private BigDecimal recKey;

    public String getEpVersion() {
        return epVersion;
    }

    public void setEpVersion(String epVersion) {
        this.epVersion = epVersion;
    }

    public String getEpVerNum() {
        return epVerNum;
    }

    public void setEpVerNum(String epVerNum) {
        this.epVerNum = epVerNum;
    }

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }
}
