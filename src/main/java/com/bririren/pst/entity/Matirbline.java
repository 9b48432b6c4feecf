package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table MATIRBLINE: a line of a material return; line type S is a stock line.
 */
public class Matirbline {

    private BigDecimal recKey;
    private Character lineType;
    private String name;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public Character getLineType() {
        return lineType;
    }

    public void setLineType(Character lineType) {
        this.lineType = lineType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
