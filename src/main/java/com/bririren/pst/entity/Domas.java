/*
 * Holds one row of DOMAS as a mutable bean of fourteen fields, each with a plain getter and setter
 * and no checks, defaults or computed values. The class defines no equals or hashCode, so
 * instances compare by identity, not by recKey.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table DOMAS.
 */
public class Domas {

    private BigDecimal recKey;
    /**
     * Both dates are mutable java.util.Date objects shared with callers through the accessors. No
     * ordering between docDate and createDate is enforced.
     */
    private Date docDate;
    private Date createDate;
    private String addrName;
    private String address1;
    /**
     * emailAddr is stored as any string, including null or an empty value; nothing here checks its
     * format.
     */
    private String emailAddr;
    private String custRef;
    private String einvType;
    private String einvCode1;
    private String einvCode3;
    private String taxId;
    /**
     * taxRate is kept as given, with no range or scale limits. No Doline tax amount is computed
     * from it in this class.
     */
    private BigDecimal taxRate;
    private String currId;
    /**
     * currRate is not applied to any amount here, and Doline's home* fields are set independently
     * of it. A rate of zero or null is accepted unchanged.
     */
    private BigDecimal currRate;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public Date getDocDate() {
        return docDate;
    }

    public void setDocDate(Date docDate) {
        this.docDate = docDate;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getAddrName() {
        return addrName;
    }

    public void setAddrName(String addrName) {
        this.addrName = addrName;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public String getCustRef() {
        return custRef;
    }

    public void setCustRef(String custRef) {
        this.custRef = custRef;
    }

    public String getEinvType() {
        return einvType;
    }

    public void setEinvType(String einvType) {
        this.einvType = einvType;
    }

    public String getEinvCode1() {
        return einvCode1;
    }

    public void setEinvCode1(String einvCode1) {
        this.einvCode1 = einvCode1;
    }

    public String getEinvCode3() {
        return einvCode3;
    }

    public void setEinvCode3(String einvCode3) {
        this.einvCode3 = einvCode3;
    }

    public String getTaxId() {
        return taxId;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public BigDecimal getTaxRate() {
        return taxRate;
    }

    public void setTaxRate(BigDecimal taxRate) {
        this.taxRate = taxRate;
    }

    public String getCurrId() {
        return currId;
    }

    public void setCurrId(String currId) {
        this.currId = currId;
    }

    public BigDecimal getCurrRate() {
        return currRate;
    }

    public void setCurrRate(BigDecimal currRate) {
        this.currRate = currRate;
    }
}
