/*
 * Mutable bean for one EPBMAS row with plain, unchecked accessors for recKey, epbId and name.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EPBMAS.
 */
public class Epbmas {

    private BigDecimal recKey;
    /**
     * EpUser also carries an epbId field; nothing in either class checks that the two agree.
     */
    private String epbId;
    private String name;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getEpbId() {
        return epbId;
    }

    public void setEpbId(String epbId) {
        this.epbId = epbId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
