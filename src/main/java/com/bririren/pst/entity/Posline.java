/*
 * Mutable bean of eighteen private fields, each with a getter and setter that store and return
 * values unchanged. Every field starts as null and none is computed from another, so the caller
 * must fill stkQty, netPrice, lineTax and the line totals consistently.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table POSLINE.
 */
public class Posline {

    private BigDecimal recKey;
    /**
     * masRecKey and docId are held side by side with no check that they agree, and traceRecKey is
     * likewise never checked.
     */
    private BigDecimal masRecKey;
    private String docId;
    /**
     * lineNo is a BigDecimal, so equals treats 1 and 1.0 as different while compareTo returns 0;
     * use compareTo when matching line numbers.
     */
    private BigDecimal lineNo;
    /**
     * docDate holds the caller's Date reference, not a copy.
     */
    private Date docDate;
    private String taxInvNo;
    private String stkId;
    private String name;
    private String uomId;
    private String srcCode;
    private String taxId;
    /**
     * stkQty may be negative, zero or fractional; this class applies no sign or scale rule.
     */
    private BigDecimal stkQty;
    private BigDecimal deposit;
    private BigDecimal netPrice;
    /**
     * lineTotalNet is not derived: with stkQty 2 and netPrice 10.00, it stays null, or at whatever
     * was last set, until a caller stores 20.00 or another value.
     */
    private BigDecimal lineTotalNet;
    /**
     * lineTax and lineTotalAftdisc are likewise plain stored values, kept at the scale the caller
     * supplies without rounding.
     */
    private BigDecimal lineTax;
    private BigDecimal lineTotalAftdisc;
    private BigDecimal traceRecKey;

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

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public BigDecimal getLineNo() {
        return lineNo;
    }

    public void setLineNo(BigDecimal lineNo) {
        this.lineNo = lineNo;
    }

    public Date getDocDate() {
        return docDate;
    }

    public void setDocDate(Date docDate) {
        this.docDate = docDate;
    }

    public String getTaxInvNo() {
        return taxInvNo;
    }

    public void setTaxInvNo(String taxInvNo) {
        this.taxInvNo = taxInvNo;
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

    public String getUomId() {
        return uomId;
    }

    public void setUomId(String uomId) {
        this.uomId = uomId;
    }

    public String getSrcCode() {
        return srcCode;
    }

    public void setSrcCode(String srcCode) {
        this.srcCode = srcCode;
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

    public BigDecimal getDeposit() {
        return deposit;
    }

    public void setDeposit(BigDecimal deposit) {
        this.deposit = deposit;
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

    public BigDecimal getLineTotalAftdisc() {
        return lineTotalAftdisc;
    }

    public void setLineTotalAftdisc(BigDecimal lineTotalAftdisc) {
        this.lineTotalAftdisc = lineTotalAftdisc;
    }

    public BigDecimal getTraceRecKey() {
        return traceRecKey;
    }

    public void setTraceRecKey(BigDecimal traceRecKey) {
        this.traceRecKey = traceRecKey;
    }
}
