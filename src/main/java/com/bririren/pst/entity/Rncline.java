/*
 * Holds one line of an RNC document: keys, source reference, item, tax id, quantities and amounts,
 * each stored exactly as set. Nothing here derives one amount from another. So lineTotalNet,
 * lineTax and the two home-prefixed amounts keep whatever values were set, and can disagree with
 * netPrice times a quantity unless the writer keeps them in step.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table RNCLINE.
 */
public class Rncline {

    private BigDecimal recKey;
    private BigDecimal masRecKey;
    private BigDecimal lineNo;
    private String srcCode;
    /**
     * Row key of the source line, paired with srcCode. Neither is checked against another table or
     * against each other in this class.
     */
    private BigDecimal srcLineRecKey;
    private String stkId;
    private String name;
    private String taxId;
    /**
     * Two separate quantities are held with no ratio between them here, so setting one never
     * updates the other.
     */
    private BigDecimal stkQty;
    private BigDecimal uomQty;
    private BigDecimal netPrice;
    /**
     * Line amounts. BigDecimal keeps decimals exact, but equals is scale-sensitive, so 10.5 and
     * 10.50 match only under compareTo.
     */
    private BigDecimal lineTotalNet;
    private BigDecimal lineTax;
    /**
     * The home-prefixed amounts are independent fields, not computed from the line amounts and any
     * rate. Setting lineTotalNet alone leaves homeLineTotalNet unchanged, or null on a new object.
     */
    private BigDecimal homeLineTotalNet;
    private BigDecimal homeLineTax;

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

    public String getSrcCode() {
        return srcCode;
    }

    public void setSrcCode(String srcCode) {
        this.srcCode = srcCode;
    }

    public BigDecimal getSrcLineRecKey() {
        return srcLineRecKey;
    }

    public void setSrcLineRecKey(BigDecimal srcLineRecKey) {
        this.srcLineRecKey = srcLineRecKey;
    }

    public String getStkId() {
        return stkId;
    }

    public void setStkId(String stkId) {
        this.stkId = stkId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTaxId() {
        return taxId;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public BigDecimal getStkQty() {
        return stkQty;
    }

    public void setStkQty(BigDecimal stkQty) {
        this.stkQty = stkQty;
    }

    public BigDecimal getUomQty() {
        return uomQty;
    }

    public void setUomQty(BigDecimal uomQty) {
        this.uomQty = uomQty;
    }

    public BigDecimal getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(BigDecimal netPrice) {
        this.netPrice = netPrice;
    }

    public BigDecimal getLineTotalNet() {
        return lineTotalNet;
    }

    public void setLineTotalNet(BigDecimal lineTotalNet) {
        this.lineTotalNet = lineTotalNet;
    }

    public BigDecimal getLineTax() {
        return lineTax;
    }

    public void setLineTax(BigDecimal lineTax) {
        this.lineTax = lineTax;
    }

    public BigDecimal getHomeLineTotalNet() {
        return homeLineTotalNet;
    }

    public void setHomeLineTotalNet(BigDecimal homeLineTotalNet) {
        this.homeLineTotalNet = homeLineTotalNet;
    }

    public BigDecimal getHomeLineTax() {
        return homeLineTax;
    }

    public void setHomeLineTax(BigDecimal homeLineTax) {
        this.homeLineTax = homeLineTax;
    }
}
