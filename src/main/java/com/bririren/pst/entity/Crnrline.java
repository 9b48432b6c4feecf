/*
 * Mutable holder for one row: three BigDecimal values and one Date, with plain accessors, no
 * checks and identity-based equality.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table CRNRLINE.
 */
public class Crnrline {

    private BigDecimal recKey;
    private BigDecimal masRecKey;
    private BigDecimal lineNo;
    /**
     * The setter stores the caller's Date object itself, so changing that object later changes
     * what getExpDlyDate returns.
     */
    private Date expDlyDate;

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

    public BigDecimal getLineNo() {
        return lineNo;
    }

    public void setLineNo(BigDecimal lineNo) {
        this.lineNo = lineNo;
    }

    public Date getExpDlyDate() {
        return expDlyDate;
    }

    public void setExpDlyDate(Date expDlyDate) {
        this.expDlyDate = expDlyDate;
    }
}
