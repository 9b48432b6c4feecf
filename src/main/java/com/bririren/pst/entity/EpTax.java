/*
 * Mutable bean for one EP_TAX row with plain getters and setters. Identifying strings, two
 * single-character flags and a decimal taxRate are stored exactly as set, with no validation and
 * no derived values.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_TAX.
 */
public class EpTax {

    private BigDecimal recKey;
    private String orgId;
    private String taxId;
    private String taxType;
    /**
     * A String despite the name, so "10" sorts before "9" when values are ordered as text.
     */
    private String taxIndex;
    private String name;
    /**
     * taxCat and customFlg are boxed Characters: null means unset, and unboxing a null to char
     * throws NullPointerException.
     */
    private Character taxCat;
    private Character customFlg;
    /**
     * No range or scale is imposed. Compare rates with compareTo, since equals treats 0.1 and 0.10
     * as different.
     */
    private BigDecimal taxRate;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getTaxId() {
        return taxId;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public String getTaxType() {
        return taxType;
    }

    public void setTaxType(String taxType) {
        this.taxType = taxType;
    }

    public String getTaxIndex() {
        return taxIndex;
    }

    public void setTaxIndex(String taxIndex) {
        this.taxIndex = taxIndex;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Character getTaxCat() {
        return taxCat;
    }

    public void setTaxCat(Character taxCat) {
        this.taxCat = taxCat;
    }

    public Character getCustomFlg() {
        return customFlg;
    }

    public void setCustomFlg(Character customFlg) {
        this.customFlg = customFlg;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }
}
