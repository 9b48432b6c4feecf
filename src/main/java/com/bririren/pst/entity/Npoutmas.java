/*
 * Holds the values of one document record in forty-seven private fields, each exposed through one
 * getter and one setter that read or overwrite it directly with no checks. Only the implicit
 * no-argument constructor exists, so every field is null until set, including the single-character
 * codes and the amounts. Nothing is derived inside the class: homeAmt, bankCurrAmt and bankHomeAmt
 * are not computed from currAmt and the rates, and createDate and lastupdate are not filled in
 * automatically, so each holds only what a caller set.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Non-purchase payment document (table NPOUTMAS).
 */
public class Npoutmas {

    /**
     * A plain String with no format or length check here; null is accepted like any other value.
     */
    private String docId;
    private Date docDate;
    /**
     * statusFlg, type, payMode, drAccType and blockFlg are Character wrappers, so each can be
     * null; comparing one with == 'X' unboxes it and throws NullPointerException when it is null,
     * while Character.valueOf('X').equals(field) does not.
     */
    private Character statusFlg;
    private Character type;
    private Character payMode;
    private String vouType;
    private Character drAccType;
    /**
     * drAccId, drGlAccId and crAccId are independent Strings; nothing here checks that they differ
     * or that any of them is set.
     */
    private String drAccId;
    private String drGlAccId;
    private String crAccId;
    private String currId;
    /**
     * Rate and amounts keep whatever scale they were given; 1.5 set here stays scale 1 and is
     * unequal by equals to 1.50, though compareTo gives 0.
     */
    private BigDecimal currRate;
    private BigDecimal currAmt;
    /**
     * homeAmt is stored independently of currAmt and currRate; setting those two does not update
     * it.
     */
    private BigDecimal homeAmt;
    /**
     * bankId and bankCurrId are not checked against currId; a bank currency equal to or different
     * from currId is kept as given.
     */
    private String bankId;
    private String bankCurrId;
    /**
     * bankCurrAmt and bankHomeAmt are likewise separate values, with no link here to currAmt or to
     * each other.
     */
    private BigDecimal bankCurrAmt;
    private BigDecimal bankHomeAmt;
    /**
     * chkBankId and chkNo are kept apart from bankId; setting one does not change the others.
     */
    private String chkBankId;
    private String chkNo;
    private String remark;
    private String userId;
    private String empId;
    private String deptId;
    private String projId;
    /**
     * The ten anaId fields are separate Strings with their own accessors; no array or index ties
     * them, so adding an eleventh means a new field and a new getter and setter pair.
     */
    private String anaId1;
    private String anaId2;
    private String anaId3;
    private String anaId4;
    private String anaId5;
    private String anaId6;
    private String anaId7;
    private String anaId8;
    private String anaId9;
    private String anaId10;
    private Character blockFlg;
    private String srcCode;
    private String srcLocId;
    private String srcDocId;
    /**
     * srcRecKey and recKey are BigDecimal keys; compare them with compareTo rather than equals to
     * avoid scale mismatches such as 10 against 10.0.
     */
    private BigDecimal srcRecKey;
    private String orgId;
    private String locId;
    /**
     * createDate and lastupdate are stored and returned as the caller's own Date objects, so
     * changing such an object after the call changes this record's value.
     */
    private Date createDate;
    private String createUserId;
    private Date lastupdate;
    private String lastupdateUserId;
    private BigDecimal recKey;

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

    public Character getStatusFlg() {
        return statusFlg;
    }

    public void setStatusFlg(Character statusFlg) {
        this.statusFlg = statusFlg;
    }

    public Character getType() {
        return type;
    }

    public void setType(Character type) {
        this.type = type;
    }

    public Character getPayMode() {
        return payMode;
    }

    public void setPayMode(Character payMode) {
        this.payMode = payMode;
    }

    public String getVouType() {
        return vouType;
    }

    public void setVouType(String vouType) {
        this.vouType = vouType;
    }

    public Character getDrAccType() {
        return drAccType;
    }

    public void setDrAccType(Character drAccType) {
        this.drAccType = drAccType;
    }

    public String getDrAccId() {
        return drAccId;
    }

    public void setDrAccId(String drAccId) {
        this.drAccId = drAccId;
    }

    public String getDrGlAccId() {
        return drGlAccId;
    }

    public void setDrGlAccId(String drGlAccId) {
        this.drGlAccId = drGlAccId;
    }

    public String getCrAccId() {
        return crAccId;
    }

    public void setCrAccId(String crAccId) {
        this.crAccId = crAccId;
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

    public BigDecimal getCurrAmt() {
        return currAmt;
    }

    public void setCurrAmt(BigDecimal currAmt) {
        this.currAmt = currAmt;
    }

    public BigDecimal getHomeAmt() {
        return homeAmt;
    }

    public void setHomeAmt(BigDecimal homeAmt) {
        this.homeAmt = homeAmt;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankCurrId() {
        return bankCurrId;
    }

    public void setBankCurrId(String bankCurrId) {
        this.bankCurrId = bankCurrId;
    }

    public BigDecimal getBankCurrAmt() {
        return bankCurrAmt;
    }

    public void setBankCurrAmt(BigDecimal bankCurrAmt) {
        this.bankCurrAmt = bankCurrAmt;
    }

    public BigDecimal getBankHomeAmt() {
        return bankHomeAmt;
    }

    public void setBankHomeAmt(BigDecimal bankHomeAmt) {
        this.bankHomeAmt = bankHomeAmt;
    }

    public String getChkBankId() {
        return chkBankId;
    }

    public void setChkBankId(String chkBankId) {
        this.chkBankId = chkBankId;
    }

    public String getChkNo() {
        return chkNo;
    }

    public void setChkNo(String chkNo) {
        this.chkNo = chkNo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getProjId() {
        return projId;
    }

    public void setProjId(String projId) {
        this.projId = projId;
    }

    public String getAnaId1() {
        return anaId1;
    }

    public void setAnaId1(String anaId1) {
        this.anaId1 = anaId1;
    }

    public String getAnaId2() {
        return anaId2;
    }

    public void setAnaId2(String anaId2) {
        this.anaId2 = anaId2;
    }

    public String getAnaId3() {
        return anaId3;
    }

    public void setAnaId3(String anaId3) {
        this.anaId3 = anaId3;
    }

    public String getAnaId4() {
        return anaId4;
    }

    public void setAnaId4(String anaId4) {
        this.anaId4 = anaId4;
    }

    public String getAnaId5() {
        return anaId5;
    }

    public void setAnaId5(String anaId5) {
        this.anaId5 = anaId5;
    }

    public String getAnaId6() {
        return anaId6;
    }

    public void setAnaId6(String anaId6) {
        this.anaId6 = anaId6;
    }

    public String getAnaId7() {
        return anaId7;
    }

    public void setAnaId7(String anaId7) {
        this.anaId7 = anaId7;
    }

    public String getAnaId8() {
        return anaId8;
    }

    public void setAnaId8(String anaId8) {
        this.anaId8 = anaId8;
    }

    public String getAnaId9() {
        return anaId9;
    }

    public void setAnaId9(String anaId9) {
        this.anaId9 = anaId9;
    }

    public String getAnaId10() {
        return anaId10;
    }

    public void setAnaId10(String anaId10) {
        this.anaId10 = anaId10;
    }

    public Character getBlockFlg() {
        return blockFlg;
    }

    public void setBlockFlg(Character blockFlg) {
        this.blockFlg = blockFlg;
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

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public Date getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(Date lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getLastupdateUserId() {
        return lastupdateUserId;
    }

    public void setLastupdateUserId(String lastupdateUserId) {
        this.lastupdateUserId = lastupdateUserId;
    }

    public BigDecimal getRecKey() {
        return recKey;
    }

    /**
     * Accepts null, which clears a key set before.
     */
    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }
}
