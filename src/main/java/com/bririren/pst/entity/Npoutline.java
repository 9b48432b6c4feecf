/*
 * Holds the values of one line record as twenty-seven private fields, each with one getter and one
 * setter that read or overwrite it directly. No field is computed from another: paired amounts
 * such as currDr and dr, or currOpenAmt and openAmt, are stored exactly as set, and any relation
 * between them rests with the code that sets them. Instances start with every field null through
 * the implicit constructor.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Line of a non-purchase payment (table NPOUTLINE).
 */
public class Npoutline {

    /**
     * Integer, not int, so an unset line number is null; unboxing it into an int, for example in
     * getLineNo() + 1, throws NullPointerException.
     */
    private Integer lineNo;
    private String accId;
    private String description;
    /**
     * The same Date object goes in and comes out; mutating the one passed to the setter changes
     * what the getter returns.
     */
    private Date itemDate;
    private String currId;
    /**
     * No rounding or scale is applied on set; new BigDecimal("7.8") is kept with scale 1 and the
     * getter returns that same object.
     */
    private BigDecimal currRate;
    private BigDecimal currDr;
    private BigDecimal currCr;
    /**
     * dr and cr are independent fields; nothing here forces one of them to be zero or null when
     * the other is set.
     */
    private BigDecimal dr;
    private BigDecimal cr;
    private BigDecimal currOpenAmt;
    private BigDecimal openAmt;
    private BigDecimal clrOpenAmt;
    /**
     * Stored as given, not derived from the other amounts in this class.
     */
    private BigDecimal gainLossAmt;
    private BigDecimal srcClrCurrAmt;
    private BigDecimal srcClrAmt;
    private String contAcc;
    /**
     * A Character wrapper, so the flag can be null; a switch on it, or unboxing it to char, throws
     * NullPointerException when it is unset.
     */
    private Character commFlg;
    private String srcCode;
    private String srcLocId;
    private String srcDocId;
    /**
     * Source key kept as BigDecimal; test equality with compareTo, since equals treats 5 and 5.0
     * as different.
     */
    private BigDecimal srcRecKey;
    private String orgId;
    private String creatorUserId;
    private String lastUpdateUserId;
    private BigDecimal masRecKey;
    private BigDecimal recKey;

    public Integer getLineNo() {
        return lineNo;
    }

    public void setLineNo(Integer lineNo) {
        this.lineNo = lineNo;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getItemDate() {
        return itemDate;
    }

    public void setItemDate(Date itemDate) {
        this.itemDate = itemDate;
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

    public BigDecimal getCurrDr() {
        return currDr;
    }

    public void setCurrDr(BigDecimal currDr) {
        this.currDr = currDr;
    }

    public BigDecimal getCurrCr() {
        return currCr;
    }

    public void setCurrCr(BigDecimal currCr) {
        this.currCr = currCr;
    }

    public BigDecimal getDr() {
        return dr;
    }

    public void setDr(BigDecimal dr) {
        this.dr = dr;
    }

    public BigDecimal getCr() {
        return cr;
    }

    public void setCr(BigDecimal cr) {
        this.cr = cr;
    }

    public BigDecimal getCurrOpenAmt() {
        return currOpenAmt;
    }

    public void setCurrOpenAmt(BigDecimal currOpenAmt) {
        this.currOpenAmt = currOpenAmt;
    }

    public BigDecimal getOpenAmt() {
        return openAmt;
    }

    public void setOpenAmt(BigDecimal openAmt) {
        this.openAmt = openAmt;
    }

    public BigDecimal getClrOpenAmt() {
        return clrOpenAmt;
    }

    public void setClrOpenAmt(BigDecimal clrOpenAmt) {
        this.clrOpenAmt = clrOpenAmt;
    }

    public BigDecimal getGainLossAmt() {
        return gainLossAmt;
    }

    public void setGainLossAmt(BigDecimal gainLossAmt) {
        this.gainLossAmt = gainLossAmt;
    }

    public BigDecimal getSrcClrCurrAmt() {
        return srcClrCurrAmt;
    }

    public void setSrcClrCurrAmt(BigDecimal srcClrCurrAmt) {
        this.srcClrCurrAmt = srcClrCurrAmt;
    }

    public BigDecimal getSrcClrAmt() {
        return srcClrAmt;
    }

    public void setSrcClrAmt(BigDecimal srcClrAmt) {
        this.srcClrAmt = srcClrAmt;
    }

    public String getContAcc() {
        return contAcc;
    }

    public void setContAcc(String contAcc) {
        this.contAcc = contAcc;
    }

    public Character getCommFlg() {
        return commFlg;
    }

    public void setCommFlg(Character commFlg) {
        this.commFlg = commFlg;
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

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getCreatorUserId() {
        return creatorUserId;
    }

    public void setCreatorUserId(String creatorUserId) {
        this.creatorUserId = creatorUserId;
    }

    public String getLastUpdateUserId() {
        return lastUpdateUserId;
    }

    public void setLastUpdateUserId(String lastUpdateUserId) {
        this.lastUpdateUserId = lastUpdateUserId;
    }

    public BigDecimal getMasRecKey() {
        return masRecKey;
    }

    public void setMasRecKey(BigDecimal masRecKey) {
        this.masRecKey = masRecKey;
    }

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }
}
