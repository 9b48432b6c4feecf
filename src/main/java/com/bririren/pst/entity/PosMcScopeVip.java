/*
 * Mutable bean of three BigDecimal keys and a class identifier string, read and written through
 * plain getters and setters; new instances hold nulls, and no method checks a value or relates the
 * keys to each other.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table POS_MC_SCOPE_VIP.
 */
public class PosMcScopeVip {

    private BigDecimal recKey;
    private BigDecimal mainRecKey;
    private BigDecimal masRecKey;
    private String classId;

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

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }
}
