/*
 * Mutable bean of ten private fields, a BigDecimal key and nine strings, each with a getter and
 * setter that pass the value through untouched; a new instance holds only nulls.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table POS_SHOP_MAS.
 */
public class PosShopMas {

    private BigDecimal recKey;
    private String shopId;
    private String locId;
    /**
     * shopNameLang is a single string; this class does not split it or select from it by language.
     */
    private String shopNameLang;
    /**
     * taxRegNo, phone, fax and emailAddr are plain strings with no format check, so any text,
     * including an empty string, is accepted and returned as stored.
     */
    private String taxRegNo;
    private String address1;
    /**
     * pic has no format or meaning fixed by this class; it is another string field stored as
     * given.
     */
    private String pic;
    private String phone;
    private String fax;
    private String emailAddr;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public String getShopNameLang() {
        return shopNameLang;
    }

    public void setShopNameLang(String shopNameLang) {
        this.shopNameLang = shopNameLang;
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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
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
