/*
 * Mutable bean of seventeen private fields with pass-through getters and setters; no method
 * validates, defaults or derives any value, so a new instance holds nulls and callers may set
 * fields in any order.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table POSMAS.
 */
public class Posmas {

    private BigDecimal recKey;
    private String docId;
    /**
     * docDate and createDate are stored as the caller's Date references; Date is mutable, so
     * changing one after setting it, or one returned by a getter, changes this object.
     */
    private Date docDate;
    private Date createDate;
    private String shopId;
    private String vipId;
    private String taxRefNo;
    /**
     * returnId and refDocId are plain strings with no check against any other record.
     */
    private String returnId;
    private String refDocId;
    /**
     * taxId and taxRate are independent; setting one does not update the other.
     */
    private String taxId;
    /**
     * taxRate is stored at the caller's scale with no conversion, so this class does not settle
     * whether a rate is written as, for example, 5 or 0.05.
     */
    private BigDecimal taxRate;
    /**
     * The einv and qrRandom fields are unchecked strings; nothing here generates, formats or
     * validates them.
     */
    private String einvType;
    private String einvCode1;
    private String einvCode3;
    private String qrRandom;
    /**
     * transType and printmarkFlg take any char or null, and unboxing a null one to char throws
     * NullPointerException.
     */
    private Character transType;
    private Character printmarkFlg;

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

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getVipId() {
        return vipId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public String getTaxRefNo() {
        return taxRefNo;
    }

    public void setTaxRefNo(String taxRefNo) {
        this.taxRefNo = taxRefNo;
    }

    public String getReturnId() {
        return returnId;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    public String getRefDocId() {
        return refDocId;
    }

    public void setRefDocId(String refDocId) {
        this.refDocId = refDocId;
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

    public String getQrRandom() {
        return qrRandom;
    }

    public void setQrRandom(String qrRandom) {
        this.qrRandom = qrRandom;
    }

    public Character getTransType() {
        return transType;
    }

    public void setTransType(Character transType) {
        this.transType = transType;
    }

    public Character getPrintmarkFlg() {
        return printmarkFlg;
    }

    public void setPrintmarkFlg(Character printmarkFlg) {
        this.printmarkFlg = printmarkFlg;
    }
}
