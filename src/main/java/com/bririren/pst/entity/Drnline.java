/*
 * Holds one row of DRNLINE as a mutable bean with the same twenty fields, in the same order, as
 * Doline, each behind a plain getter and setter with no validation. The two classes share no
 * supertype, so moving data from one to the other means copying field by field. With no equals or
 * hashCode, instances compare by identity.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table DRNLINE.
 */
public class Drnline {

    /**
     * recKey and masRecKey are nullable BigDecimal objects. Numbers with different scales, such as
     * 7 and 7.0, are unequal under BigDecimal.equals.
     */
    private BigDecimal recKey;
    /**
     * Nothing here ties masRecKey to a Drnmas instance; any link is by matching value only.
     */
    private BigDecimal masRecKey;
    /**
     * lineNo is not checked for uniqueness or order among lines that share a masRecKey.
     */
    private BigDecimal lineNo;
    private String stkId;
    private String refStkId;
    private String name;
    private String uomId;
    private String remark;
    private String taxId;
    /**
     * stkQty and netPrice are never combined here, so lineTotal is not derived from them.
     */
    private BigDecimal stkQty;
    private BigDecimal netPrice;
    private BigDecimal lineTotal;
    private BigDecimal lineTotalAftdisc;
    /**
     * The net, tax and with-tax amounts and their home* copies are stored separately. For example,
     * setting lineTax to 3 with lineTotalNet at 30 leaves lineTotalWithTax at whatever value was
     * last set.
     */
    private BigDecimal lineTotalNet;
    private BigDecimal lineTax;
    private BigDecimal lineTotalWithTax;
    private BigDecimal homeLineTotalNet;
    private BigDecimal homeLineTax;
    private BigDecimal homeLineTotalWithTax;
    /**
     * The Date passes in and out as the same mutable instance, so edits to a returned value change
     * this row.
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

    public String getStkId() {
        return stkId;
    }

    public void setStkId(String stkId) {
        this.stkId = stkId;
    }

    public String getRefStkId() {
        return refStkId;
    }

    public void setRefStkId(String refStkId) {
        this.refStkId = refStkId;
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

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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

    public BigDecimal getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(BigDecimal netPrice) {
        this.netPrice = netPrice;
    }

    public BigDecimal getLineTotal() {
        return lineTotal;
    }

    public void setLineTotal(BigDecimal lineTotal) {
        this.lineTotal = lineTotal;
    }

    public BigDecimal getLineTotalAftdisc() {
        return lineTotalAftdisc;
    }

    public void setLineTotalAftdisc(BigDecimal lineTotalAftdisc) {
        this.lineTotalAftdisc = lineTotalAftdisc;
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

    public BigDecimal getLineTotalWithTax() {
        return lineTotalWithTax;
    }

    public void setLineTotalWithTax(BigDecimal lineTotalWithTax) {
        this.lineTotalWithTax = lineTotalWithTax;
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

    public BigDecimal getHomeLineTotalWithTax() {
        return homeLineTotalWithTax;
    }

    public void setHomeLineTotalWithTax(BigDecimal homeLineTotalWithTax) {
        this.homeLineTotalWithTax = homeLineTotalWithTax;
    }

    public Date getExpDlyDate() {
        return expDlyDate;
    }

    public void setExpDlyDate(Date expDlyDate) {
        this.expDlyDate = expDlyDate;
    }
}
