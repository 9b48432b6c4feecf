/*
 * Holds one header row's document identity, dates, recipient and currency values as mutable fields
 * with plain accessors and no logic.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table CRNMAS.
 */
public class Crnmas {

    /**
     * Equality is object identity, so two objects loaded with the same recKey are distinct entries
     * in a set or map.
     */
    private BigDecimal recKey;
    private String docId;
    /**
     * docDate and createDate keep the caller's Date instance, so mutating it afterwards alters the
     * stored value; nothing checks how the two dates relate.
     */
    private Date docDate;
    private Date createDate;
    private String addrName;
    private String emailAddr;
    private String taxId;
    /**
     * currId and currRate are unlinked. The rate is stored as set, may be null, and converts no
     * amount in this class.
     */
    private String currId;
    private BigDecimal currRate;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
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

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }

    public String getTaxId() {
        return taxId;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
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
