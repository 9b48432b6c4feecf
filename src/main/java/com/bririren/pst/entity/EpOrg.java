/*
 * Mutable bean for one EP_ORG row carrying an org's ids, name and contact fields. Each field has a
 * plain getter and setter with no validation, so any of them may be null or empty.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_ORG.
 */
public class EpOrg {

    private BigDecimal recKey;
    private String orgId;
    private String name;
    /**
     * Another org id stored as plain text; nothing here checks that it differs from orgId or
     * refers to an existing row.
     */
    private String masOrgId;
    private String currId;
    /**
     * Kept as text rather than a number, so leading zeros and separators survive exactly as set.
     */
    private String taxRegNo;
    private String address1;
    private String phone;
    private String fax;
    /**
     * No format check is done; the setter stores whatever string it is given.
     */
    private String emailAddr;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMasOrgId() {
        return masOrgId;
    }

    public void setMasOrgId(String masOrgId) {
        this.masOrgId = masOrgId;
    }

    public String getCurrId() {
        return currId;
    }

    public void setCurrId(String currId) {
        this.currId = currId;
    }

    public String getTaxRegNo() {
        return taxRegNo;
    }

    public void setTaxRegNo(String taxRegNo) {
        this.taxRegNo = taxRegNo;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }
}
