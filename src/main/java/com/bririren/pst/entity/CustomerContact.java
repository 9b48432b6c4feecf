/*
 * Holds one contact row of a customer: a BigDecimal recKey, customer and org ids, a status flag
 * and a BigInteger contactKey, with plain accessors and identity-based equality.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Row of table CUSTOMER_CONTACT: a contact person of a customer.
 */
public class CustomerContact {

    private BigDecimal recKey;
    private String custId;
    private String orgId;
    private Character statusFlg;
    /**
     * As a BigInteger, contactKey holds only whole numbers, and equals against the BigDecimal
     * recKey is always false, even when both hold 8.
     */
    private BigInteger contactKey;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public Character getStatusFlg() {
        return statusFlg;
    }

    public void setStatusFlg(Character statusFlg) {
        this.statusFlg = statusFlg;
    }

    public BigInteger getContactKey() {
        return contactKey;
    }

    public void setContactKey(BigInteger contactKey) {
        this.contactKey = contactKey;
    }
}
