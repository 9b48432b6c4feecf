/*
 * Carries one clearing record as a plain mutable bean: every field starts null and changes only
 * through its own setter, and each getter returns exactly the reference last stored, null
 * included. No method checks, converts or derives a value, so nothing ties the amounts to the
 * currencies or the clearing fields to the source fields. Amounts and keys are BigDecimal and
 * flags are Character, so callers must test for null before arithmetic or unboxing.
 */
package com.bririren.beans;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Clearing of a general ledger open item (table CLRDTL_GLDTL).
 */
public class ClrdtlGldtl {

    /**
     * A java.util.Date is mutable, and the getter hands back the very object the setter stored, so
     * changing the returned Date changes this record too.
     */
    private Date clrDate;
    private String accId;
    /**
     * Both flags are boxed Character, so null means unset; comparing one to a char literal with ==
     * unboxes it and throws NullPointerException when it is null.
     */
    private Character accType;
    private Character openFlg;
    private String clrCurrId;
    /**
     * currClrAmt and clrAmt are kept exactly as given and nothing links them. A BigDecimal keeps
     * its scale, so 10 and 10.00 set here are unequal under equals but equal under compareTo.
     */
    private BigDecimal currClrAmt;
    private BigDecimal clrAmt;
    private String clrContAcc;
    /**
     * The clrSrc fields and the src fields below are two parallel groups of code, location,
     * document id and key. Setting one group leaves the other untouched, and each field is set on
     * its own, so a partly filled group is possible.
     */
    private String clrSrcCode;
    private String clrSrcLocId;
    private String clrSrcDocId;
    private BigDecimal clrSrcRecKey;
    private String currId;
    private String srcCode;
    private String srcLocId;
    private String srcDocId;
    private BigDecimal srcRecKey;
    private String payId;
    private String vslId;
    private String marking;
    private String orgId;
    private String locId;
    /**
     * gldtlRecKey and recKey are separate keys that are neither generated nor checked here, so
     * both stay null until their setters are called.
     */
    private BigDecimal gldtlRecKey;
    private BigDecimal recKey;

    public Date getClrDate() {
        return clrDate;
    }

    public void setClrDate(Date clrDate) {
        this.clrDate = clrDate;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public Character getAccType() {
        return accType;
    }

    public void setAccType(Character accType) {
        this.accType = accType;
    }

    public Character getOpenFlg() {
        return openFlg;
    }

    public void setOpenFlg(Character openFlg) {
        this.openFlg = openFlg;
    }

    public String getClrCurrId() {
        return clrCurrId;
    }

    public void setClrCurrId(String clrCurrId) {
        this.clrCurrId = clrCurrId;
    }

    public BigDecimal getCurrClrAmt() {
        return currClrAmt;
    }

    public void setCurrClrAmt(BigDecimal currClrAmt) {
        this.currClrAmt = currClrAmt;
    }

    public BigDecimal getClrAmt() {
        return clrAmt;
    }

    public void setClrAmt(BigDecimal clrAmt) {
        this.clrAmt = clrAmt;
    }

    public String getClrContAcc() {
        return clrContAcc;
    }

    public void setClrContAcc(String clrContAcc) {
        this.clrContAcc = clrContAcc;
    }

    public String getClrSrcCode() {
        return clrSrcCode;
    }

    public void setClrSrcCode(String clrSrcCode) {
        this.clrSrcCode = clrSrcCode;
    }

    public String getClrSrcLocId() {
        return clrSrcLocId;
    }

    public void setClrSrcLocId(String clrSrcLocId) {
        this.clrSrcLocId = clrSrcLocId;
    }

    public String getClrSrcDocId() {
        return clrSrcDocId;
    }

    public void setClrSrcDocId(String clrSrcDocId) {
        this.clrSrcDocId = clrSrcDocId;
    }

    public BigDecimal getClrSrcRecKey() {
        return clrSrcRecKey;
    }

    public void setClrSrcRecKey(BigDecimal clrSrcRecKey) {
        this.clrSrcRecKey = clrSrcRecKey;
    }

    public String getCurrId() {
        return currId;
    }

    public void setCurrId(String currId) {
        this.currId = currId;
    }

    public String getSrcCode() {
        return srcCode;
    }

    public void setSrcCode(String srcCode) {
        this.srcCode = srcCode;
    }

    public String getSrcLocId() {
        return srcLocId;
    }

    public void setSrcLocId(String srcLocId) {
        this.srcLocId = srcLocId;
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

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getVslId() {
        return vslId;
    }

    public void setVslId(String vslId) {
        this.vslId = vslId;
    }

    public String getMarking() {
        return marking;
    }

    public void setMarking(String marking) {
        this.marking = marking;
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

    public BigDecimal getGldtlRecKey() {
        return gldtlRecKey;
    }

    public void setGldtlRecKey(BigDecimal gldtlRecKey) {
        this.gldtlRecKey = gldtlRecKey;
    }

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }
}
