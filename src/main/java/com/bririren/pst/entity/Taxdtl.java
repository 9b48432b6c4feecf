/*
 * Holds one tax detail row: keys, organisation and location ids, source and cancellation document
 * references, tax invoice and tax ids, flags and dates. It uses default Java serialization, so
 * every instance field is written, and each field type used here is itself serializable. No
 * serialVersionUID is declared, so the JVM computes one from the class shape. Adding, removing or
 * retyping a field makes objects written under the earlier shape fail to read back, with an
 * InvalidClassException.
 */
package com.bririren.pst.entity;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table TAXDTL. Serializable: the rows a block loads are written to its temp file.
 */
public class Taxdtl implements Serializable {

    /**
     * Row key. A BigDecimal serializes with its scale, so 12 and 12.0 come back distinct under
     * equals.
     */
    private BigDecimal recKey;
    private String orgId;
    private String locId;
    private String srcLocId;
    private String srcCode;
    private String srcDocId;
    private BigDecimal srcRecKey;
    /**
     * Cancellation references are fields separate from the src-prefixed ones. Nothing here copies
     * one set to the other or requires them to be set together with cancelFlg.
     */
    private String cancelSrcDocId;
    /**
     * Held as a String, so it cannot be compared directly with the BigDecimal srcRecKey; convert
     * one side first.
     */
    private String cancelSrcRecKey;
    private Date cancelSrcDocDate;
    private String taxInvNo;
    private String taxId;
    private String taxRef;
    private String returnId;
    private String description;
    /**
     * Single-character codes. Use equals rather than ==, and expect null when the column was never
     * set.
     */
    private Character cancelFlg;
    private Character taxSign;
    private Character mixFlg;
    /**
     * Dates are mutable java.util.Date objects returned by reference. A Date serializes as the
     * instant it holds, so the writer's time zone does not change the value read back.
     */
    private Date refDate;
    private Date docDate;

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

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public String getSrcLocId() {
        return srcLocId;
    }

    public void setSrcLocId(String srcLocId) {
        this.srcLocId = srcLocId;
    }

    public String getSrcCode() {
        return srcCode;
    }

    public void setSrcCode(String srcCode) {
        this.srcCode = srcCode;
    }

    public String getSrcDocId() {
        return srcDocId;
    }

    public void setSrcDocId(String srcDocId) {
        this.srcDocId = srcDocId;
    }

    public BigDecimal getSrcRecKey() {
        return srcRecKey;
    }

    public void setSrcRecKey(BigDecimal srcRecKey) {
        this.srcRecKey = srcRecKey;
    }

    public String getCancelSrcDocId() {
        return cancelSrcDocId;
    }

    public void setCancelSrcDocId(String cancelSrcDocId) {
        this.cancelSrcDocId = cancelSrcDocId;
    }

    public String getCancelSrcRecKey() {
        return cancelSrcRecKey;
    }

    public void setCancelSrcRecKey(String cancelSrcRecKey) {
        this.cancelSrcRecKey = cancelSrcRecKey;
    }

    public Date getCancelSrcDocDate() {
        return cancelSrcDocDate;
    }

    public void setCancelSrcDocDate(Date cancelSrcDocDate) {
        this.cancelSrcDocDate = cancelSrcDocDate;
    }

    public String getTaxInvNo() {
        return taxInvNo;
    }

    public void setTaxInvNo(String taxInvNo) {
        this.taxInvNo = taxInvNo;
    }

    public String getTaxId() {
        return taxId;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public String getTaxRef() {
        return taxRef;
    }

    public void setTaxRef(String taxRef) {
        this.taxRef = taxRef;
    }

    public String getReturnId() {
        return returnId;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Character getCancelFlg() {
        return cancelFlg;
    }

    public void setCancelFlg(Character cancelFlg) {
        this.cancelFlg = cancelFlg;
    }

    public Character getTaxSign() {
        return taxSign;
    }

    public void setTaxSign(Character taxSign) {
        this.taxSign = taxSign;
    }

    public Character getMixFlg() {
        return mixFlg;
    }

    public void setMixFlg(Character mixFlg) {
        this.mixFlg = mixFlg;
    }

    public Date getRefDate() {
        return refDate;
    }

    public void setRefDate(Date refDate) {
        this.refDate = refDate;
    }

    public Date getDocDate() {
        return docDate;
    }

    public void setDocDate(Date docDate) {
        this.docDate = docDate;
    }
}
