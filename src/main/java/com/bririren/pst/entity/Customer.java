/*
 * Carries one customer row as mutable fields: identifiers and references held as strings,
 * single-character flags, numeric rates, a grace period and audit values. Every getter returns
 * what its setter last stored, with no defaults, validation or cross-field checks, so keeping
 * related fields consistent is up to callers. Without equals or hashCode, instances compare by
 * identity, not by recKey or custId.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table CUSTOMER: a customer of an org, with its terms, defaults and bank.
 */
public class Customer {

    /**
     * BigDecimal equals counts scale, so a recKey of 12 does not equal one of 12.00, although
     * compareTo returns 0 for them.
     */
    private BigDecimal recKey;
    /**
     * custId and orgId are separate strings, and nothing here enforces that any pair of them is
     * unique.
     */
    private String custId;
    private String orgId;
    private String name;
    private String customercatId;
    private String currId;
    private String type;
    private String taxId;
    private String termId;
    private String customergroupId;
    /**
     * These reference fields only hold identifier strings; the class does not resolve or check
     * them against any other row.
     */
    private String accId1;
    private String payId;
    /**
     * parentCustId accepts any string, including this row's own custId, and no loop or existence
     * check happens here.
     */
    private String parentCustId;
    private String empId;
    /**
     * Each bank id and its name are stored separately, so changing bankId leaves bankName as it
     * was, and the same holds for subBankId and subBankName.
     */
    private String bankId;
    private String bankName;
    private String subBankId;
    private String subBankName;
    /**
     * The flag fields from here through defPb are boxed Characters, so null means unset, and the
     * class gives no meaning to any particular character.
     */
    private Character partialDlyFlg;
    private Character statusFlg;
    private Character contStatment;
    private Character contGenInv;
    private Character consignmentFlg;
    /**
     * haveTransactions is only a stored value; no code here sets it from other data.
     */
    private Character haveTransactions;
    private Character taxFlg;
    private Character rptType;
    private Character defPb;
    /**
     * dlyRatio and distRate accept any BigDecimal, including negative values or null, and no range
     * is checked.
     */
    private BigDecimal dlyRatio;
    private BigDecimal distRate;
    /**
     * A Short holds -32768 to 32767. A caller who casts an int such as 40000 would store -25536,
     * since 40000 - 65536 = -25536. Null means unset.
     */
    private Short termGracePeriod;
    /**
     * defDiscChr and defDiscNum are set independently, and neither setter updates the other.
     */
    private String defDiscChr;
    private BigDecimal defDiscNum;
    /**
     * lastupdate and lastupdateUserId are not stamped automatically; they hold only what a caller
     * sets. The Date setter keeps the caller's instance, so mutating it later changes this row.
     */
    private Date lastupdate;
    private String lastupdateUserId;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCustomercatId() {
        return customercatId;
    }

    public void setCustomercatId(String customercatId) {
        this.customercatId = customercatId;
    }

    public String getCurrId() {
        return currId;
    }

    public void setCurrId(String currId) {
        this.currId = currId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTaxId() {
        return taxId;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getCustomergroupId() {
        return customergroupId;
    }

    public void setCustomergroupId(String customergroupId) {
        this.customergroupId = customergroupId;
    }

    public String getAccId1() {
        return accId1;
    }

    public void setAccId1(String accId1) {
        this.accId1 = accId1;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getParentCustId() {
        return parentCustId;
    }

    public void setParentCustId(String parentCustId) {
        this.parentCustId = parentCustId;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getBankId() {
        return bankId;
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getSubBankId() {
        return subBankId;
    }

    public void setSubBankId(String subBankId) {
        this.subBankId = subBankId;
    }

    public String getSubBankName() {
        return subBankName;
    }

    public void setSubBankName(String subBankName) {
        this.subBankName = subBankName;
    }

    public Character getPartialDlyFlg() {
        return partialDlyFlg;
    }

    public void setPartialDlyFlg(Character partialDlyFlg) {
        this.partialDlyFlg = partialDlyFlg;
    }

    public Character getStatusFlg() {
        return statusFlg;
    }

    public void setStatusFlg(Character statusFlg) {
        this.statusFlg = statusFlg;
    }

    public Character getContStatment() {
        return contStatment;
    }

    public void setContStatment(Character contStatment) {
        this.contStatment = contStatment;
    }

    public Character getContGenInv() {
        return contGenInv;
    }

    public void setContGenInv(Character contGenInv) {
        this.contGenInv = contGenInv;
    }

    public Character getConsignmentFlg() {
        return consignmentFlg;
    }

    public void setConsignmentFlg(Character consignmentFlg) {
        this.consignmentFlg = consignmentFlg;
    }

    public Character getHaveTransactions() {
        return haveTransactions;
    }

    public void setHaveTransactions(Character haveTransactions) {
        this.haveTransactions = haveTransactions;
    }

    public Character getTaxFlg() {
        return taxFlg;
    }

    public void setTaxFlg(Character taxFlg) {
        this.taxFlg = taxFlg;
    }

    public Character getRptType() {
        return rptType;
    }

    public void setRptType(Character rptType) {
        this.rptType = rptType;
    }

    public Character getDefPb() {
        return defPb;
    }

    public void setDefPb(Character defPb) {
        this.defPb = defPb;
    }

    public BigDecimal getDlyRatio() {
        return dlyRatio;
    }

    public void setDlyRatio(BigDecimal dlyRatio) {
        this.dlyRatio = dlyRatio;
    }

    public BigDecimal getDistRate() {
        return distRate;
    }

    public void setDistRate(BigDecimal distRate) {
        this.distRate = distRate;
    }

    public Short getTermGracePeriod() {
        return termGracePeriod;
    }

    public void setTermGracePeriod(Short termGracePeriod) {
        this.termGracePeriod = termGracePeriod;
    }

    public String getDefDiscChr() {
        return defDiscChr;
    }

    public void setDefDiscChr(String defDiscChr) {
        this.defDiscChr = defDiscChr;
    }

    public BigDecimal getDefDiscNum() {
        return defDiscNum;
    }

    public void setDefDiscNum(BigDecimal defDiscNum) {
        this.defDiscNum = defDiscNum;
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
}
