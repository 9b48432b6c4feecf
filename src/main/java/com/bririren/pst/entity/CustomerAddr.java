/*
 * Holds one address row of a customer as mutable fields with plain accessors, no validation and
 * identity-based equality.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * Row of table CUSTOMER_ADDR: an address of a customer.
 */
public class CustomerAddr {

    /**
     * recKey is a BigDecimal while addrKey is a BigInteger, so addrKey holds only whole numbers
     * and equals between the two types is always false. To compare them, convert one first, as in
     * new BigDecimal(addrKey).
     */
    private BigDecimal recKey;
    private String custId;
    private String orgId;
    private String addrId;
    private String name;
    /**
     * Boxed Character, so null means unset; no meaning is attached to any value here.
     */
    private Character statusFlg;
    private BigInteger addrKey;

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

    public String getAddrId() {
        return addrId;
    }

    public void setAddrId(String addrId) {
        this.addrId = addrId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Character getStatusFlg() {
        return statusFlg;
    }

    public void setStatusFlg(Character statusFlg) {
        this.statusFlg = statusFlg;
    }

    public BigInteger getAddrKey() {
        return addrKey;
    }

    public void setAddrKey(BigInteger addrKey) {
        this.addrKey = addrKey;
    }
}
