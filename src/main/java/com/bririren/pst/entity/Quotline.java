/*
 * Plain mutable bean carrying three numeric columns of one quotation line. Every field starts
 * null, and the setters store whatever they receive, with no range, ordering or uniqueness check
 * on lineNo.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table QUOTLINE: a line of a quotation.
 */
public class Quotline {

    private BigDecimal recKey;
    private BigDecimal masRecKey;
    private BigDecimal lineNo;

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
}
