/*
 * Plain data holder for one row, with one getter and one setter per column and no other logic or
 * checks. Every field is a wrapper type, so a column that was never set reads as null rather than
 * zero or a blank character, and callers must test for null before doing arithmetic.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table WOCHGOPT: an operation of a work order change.
 */
public class Wochgopt {

    private BigDecimal recKey;
    /**
     * Single-character codes stored as Character; no method here checks which values are allowed.
     */
    private Character optType;
    private Character optUom;
    private String currId;
    /**
     * Quantities, rates, prices and times use BigDecimal so decimal column values keep their exact
     * scale; nothing here checks sign or range.
     */
    private BigDecimal compQty;
    private BigDecimal badQty;
    private BigDecimal reworkQty;
    private BigDecimal convertRate;
    private BigDecimal price;
    private BigDecimal optTime;
    private BigDecimal setupTime;
    private BigDecimal rptUomRatio;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public Character getOptType() {
        return optType;
    }

    public void setOptType(Character optType) {
        this.optType = optType;
    }

    public Character getOptUom() {
        return optUom;
    }

    public void setOptUom(Character optUom) {
        this.optUom = optUom;
    }

    public String getCurrId() {
        return currId;
    }

    public void setCurrId(String currId) {
        this.currId = currId;
    }

    public BigDecimal getCompQty() {
        return compQty;
    }

    public void setCompQty(BigDecimal compQty) {
        this.compQty = compQty;
    }

    public BigDecimal getBadQty() {
        return badQty;
    }

    public void setBadQty(BigDecimal badQty) {
        this.badQty = badQty;
    }

    public BigDecimal getReworkQty() {
        return reworkQty;
    }

    public void setReworkQty(BigDecimal reworkQty) {
        this.reworkQty = reworkQty;
    }

    public BigDecimal getConvertRate() {
        return convertRate;
    }

    public void setConvertRate(BigDecimal convertRate) {
        this.convertRate = convertRate;
    }

    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public BigDecimal getOptTime() {
        return optTime;
    }

    public void setOptTime(BigDecimal optTime) {
        this.optTime = optTime;
    }

    public BigDecimal getSetupTime() {
        return setupTime;
    }

    public void setSetupTime(BigDecimal setupTime) {
        this.setupTime = setupTime;
    }

    public BigDecimal getRptUomRatio() {
        return rptUomRatio;
    }

    public void setRptUomRatio(BigDecimal rptUomRatio) {
        this.rptUomRatio = rptUomRatio;
    }
}
