/*
 * Holds one row of the general ledger view that GldtlViewDBT queries by passing this class to
 * SQLUtility.toSQL. Every property is a private field with a plain getter and setter. No setter
 * checks, converts or relates values, so each property stays null until set. Amounts are
 * BigDecimal and flags are Character, both boxed, so a column with no value stays null rather than
 * becoming zero or a blank character. Property names are what the enquiry's criteria and order
 * items refer to, such as docDate, docId and recKey in its default sort.
 */
package com.solrolin.app.gldtl.bean;

import java.math.BigDecimal;
import java.util.Date;

/**
 * General ledger line with its account (view GLDTL_VIEW).
 */
public class GldtlView {

    /**
     * Second key of GldtlViewDBT's default order, after docDate.
     */
    private String docId;
    /**
     * First key of GldtlViewDBT's default order. Rows with the same date are then sorted by docId
     * and recKey.
     */
    private Date docDate;
    private String accId;
    private String description;
    /**
     * BigDecimal keeps the exact decimal value the view returns. The bean does no arithmetic among
     * dr, cr and net, so any relation between them comes from the view alone.
     */
    private BigDecimal dr;
    private BigDecimal cr;
    private BigDecimal net;
    private String currId;
    /**
     * The curr-prefixed amounts sit alongside currId. The bean never checks them against the
     * unprefixed amounts.
     */
    private BigDecimal currDr;
    private BigDecimal currCr;
    private BigDecimal currNet;
    /**
     * Like the other amounts, xdr and xcr are carried unchanged, with null when the view gives no
     * value.
     */
    private BigDecimal xdr;
    private BigDecimal xcr;
    private BigDecimal currOpenAmt;
    private BigDecimal openAmt;
    /**
     * The edit dialog shows this and srcAmt as CURR_SRC_AMT and SRC_AMT, using toPlainString. It
     * hands back a BigDecimal, or null for an empty field.
     */
    private BigDecimal currSrcAmt;
    private BigDecimal srcAmt;
    /**
     * Held as a single Character. Nothing here limits which characters are allowed.
     */
    private Character openFlg;
    private Character transType;
    private String itemRef;
    private String csId;
    /**
     * srcCode, srcLocId, srcDocId and srcRecKey are stored as given. The bean does not tie them to
     * each other.
     */
    private String srcCode;
    private String srcLocId;
    private String srcDocId;
    private BigDecimal srcRecKey;
    /**
     * orgId is one of the columns the enquiry can filter on through criteria that name this
     * property.
     */
    private String orgId;
    private String locId;
    private String vouType;
    private Character accType;
    private String glaccgroupId;
    private String cat1Id;
    private String cat2Id;
    private String cat3Id;
    private Character openAccFlg;
    /**
     * Like the other Character flags, null when the view gives none. The bean does not interpret
     * these values.
     */
    private Character deptFlg;
    private Character empFlg;
    private Character projFlg;
    private Character mainBankFlg;
    private Character subBankFlg;
    private Character budgetFlg;
    private Character sysFlg;
    private Character srcFlg;
    /**
     * The edit dialog ticks its Blocked box only for a Character 'Y', so a null here reads as not
     * blocked. Its own getter always returns 'Y' or 'N'.
     */
    private Character blockFlg;
    /**
     * Editable in the dialog as BLOCK_REASON and returned there trimmed.
     */
    private String blockReason;
    /**
     * The edit dialog shows blockUserId and blockDate as read-only header text, with empty text
     * when they are null.
     */
    private String blockUserId;
    /**
     * Stored as the Date object passed in, and its getter returns that same object.
     */
    private Date blockDate;
    /**
     * deptId, projId, csId and empId are editable in the dialog. budgetDeptId, divId and the other
     * ids that follow are not among its fields.
     */
    private String deptId;
    private String budgetDeptId;
    private String divId;
    private String empId;
    private String projId;
    private String taxId;
    private String termId;
    private String costId;
    private String payId;
    private String stkId;
    /**
     * anaId1 to anaId10 are each editable in the dialog, under keys ANA_ID1 to ANA_ID10.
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
    private String vslId;
    private String marking;
    private String customercatId;
    private String suppliercatId;
    /**
     * payRef, ref1 to ref4, remark, itemRef and description are the remaining dialog fields. The
     * dialog refuses a ^ in any of them.
     */
    private String payRef;
    private String ref1;
    private String ref2;
    private String ref3;
    private String ref4;
    private String remark;
    /**
     * Kept as a String rather than a Date, so its text is carried exactly as read.
     */
    private String timeStamp;
    private String appCode;
    /**
     * Held as a BigDecimal like recKey. The bean does not link the two.
     */
    private BigDecimal masRecKey;
    private String createUserId;
    private String lastupdateUserId;
    /**
     * Last key of GldtlViewDBT's default order, which breaks ties between rows with the same
     * docDate and docId. The clearing query takes the value of a criterion named recKey as the
     * gldtlRecKey to match.
     */
    private BigDecimal recKey;

    public String getDocId() {
        return docId;
    }

    /**
     * Stores the value as given, null included, with no trimming. The same holds for every setter
     * here.
     */
    public void setDocId(String docId) {
        this.docId = docId;
    }

    public Date getDocDate() {
        return docDate;
    }

    /**
     * Keeps the caller's Date object itself, so later changes to that object show through
     * getDocDate.
     */
    public void setDocDate(Date docDate) {
        this.docDate = docDate;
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

    public BigDecimal getNet() {
        return net;
    }

    public void setNet(BigDecimal net) {
        this.net = net;
    }

    public String getCurrId() {
        return currId;
    }

    public void setCurrId(String currId) {
        this.currId = currId;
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

    public BigDecimal getCurrNet() {
        return currNet;
    }

    public void setCurrNet(BigDecimal currNet) {
        this.currNet = currNet;
    }

    public BigDecimal getXdr() {
        return xdr;
    }

    public void setXdr(BigDecimal xdr) {
        this.xdr = xdr;
    }

    public BigDecimal getXcr() {
        return xcr;
    }

    public void setXcr(BigDecimal xcr) {
        this.xcr = xcr;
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

    public BigDecimal getCurrSrcAmt() {
        return currSrcAmt;
    }

    /**
     * Accepts any BigDecimal, including null or a negative value. The edit dialog's null for an
     * empty field passes straight through.
     */
    public void setCurrSrcAmt(BigDecimal currSrcAmt) {
        this.currSrcAmt = currSrcAmt;
    }

    public BigDecimal getSrcAmt() {
        return srcAmt;
    }

    public void setSrcAmt(BigDecimal srcAmt) {
        this.srcAmt = srcAmt;
    }

    public Character getOpenFlg() {
        return openFlg;
    }

    public void setOpenFlg(Character openFlg) {
        this.openFlg = openFlg;
    }

    public Character getTransType() {
        return transType;
    }

    public void setTransType(Character transType) {
        this.transType = transType;
    }

    public String getItemRef() {
        return itemRef;
    }

    public void setItemRef(String itemRef) {
        this.itemRef = itemRef;
    }

    public String getCsId() {
        return csId;
    }

    public void setCsId(String csId) {
        this.csId = csId;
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

    public String getVouType() {
        return vouType;
    }

    public void setVouType(String vouType) {
        this.vouType = vouType;
    }

    public Character getAccType() {
        return accType;
    }

    public void setAccType(Character accType) {
        this.accType = accType;
    }

    public String getGlaccgroupId() {
        return glaccgroupId;
    }

    public void setGlaccgroupId(String glaccgroupId) {
        this.glaccgroupId = glaccgroupId;
    }

    public String getCat1Id() {
        return cat1Id;
    }

    public void setCat1Id(String cat1Id) {
        this.cat1Id = cat1Id;
    }

    public String getCat2Id() {
        return cat2Id;
    }

    public void setCat2Id(String cat2Id) {
        this.cat2Id = cat2Id;
    }

    public String getCat3Id() {
        return cat3Id;
    }

    public void setCat3Id(String cat3Id) {
        this.cat3Id = cat3Id;
    }

    public Character getOpenAccFlg() {
        return openAccFlg;
    }

    public void setOpenAccFlg(Character openAccFlg) {
        this.openAccFlg = openAccFlg;
    }

    public Character getDeptFlg() {
        return deptFlg;
    }

    public void setDeptFlg(Character deptFlg) {
        this.deptFlg = deptFlg;
    }

    public Character getEmpFlg() {
        return empFlg;
    }

    public void setEmpFlg(Character empFlg) {
        this.empFlg = empFlg;
    }

    public Character getProjFlg() {
        return projFlg;
    }

    public void setProjFlg(Character projFlg) {
        this.projFlg = projFlg;
    }

    public Character getMainBankFlg() {
        return mainBankFlg;
    }

    public void setMainBankFlg(Character mainBankFlg) {
        this.mainBankFlg = mainBankFlg;
    }

    public Character getSubBankFlg() {
        return subBankFlg;
    }

    public void setSubBankFlg(Character subBankFlg) {
        this.subBankFlg = subBankFlg;
    }

    public Character getBudgetFlg() {
        return budgetFlg;
    }

    public void setBudgetFlg(Character budgetFlg) {
        this.budgetFlg = budgetFlg;
    }

    public Character getSysFlg() {
        return sysFlg;
    }

    public void setSysFlg(Character sysFlg) {
        this.sysFlg = sysFlg;
    }

    public Character getSrcFlg() {
        return srcFlg;
    }

    public void setSrcFlg(Character srcFlg) {
        this.srcFlg = srcFlg;
    }

    public Character getBlockFlg() {
        return blockFlg;
    }

    /**
     * Any Character is accepted, though the edit dialog only produces 'Y' or 'N'.
     */
    public void setBlockFlg(Character blockFlg) {
        this.blockFlg = blockFlg;
    }

    public String getBlockReason() {
        return blockReason;
    }

    public void setBlockReason(String blockReason) {
        this.blockReason = blockReason;
    }

    public String getBlockUserId() {
        return blockUserId;
    }

    public void setBlockUserId(String blockUserId) {
        this.blockUserId = blockUserId;
    }

    public Date getBlockDate() {
        return blockDate;
    }

    /**
     * Like setDocDate, keeps the Date object passed in.
     */
    public void setBlockDate(Date blockDate) {
        this.blockDate = blockDate;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getBudgetDeptId() {
        return budgetDeptId;
    }

    public void setBudgetDeptId(String budgetDeptId) {
        this.budgetDeptId = budgetDeptId;
    }

    public String getDivId() {
        return divId;
    }

    public void setDivId(String divId) {
        this.divId = divId;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getProjId() {
        return projId;
    }

    public void setProjId(String projId) {
        this.projId = projId;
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

    public String getCostId() {
        return costId;
    }

    public void setCostId(String costId) {
        this.costId = costId;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
    }

    public String getStkId() {
        return stkId;
    }

    public void setStkId(String stkId) {
        this.stkId = stkId;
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

    public String getCustomercatId() {
        return customercatId;
    }

    public void setCustomercatId(String customercatId) {
        this.customercatId = customercatId;
    }

    public String getSuppliercatId() {
        return suppliercatId;
    }

    public void setSuppliercatId(String suppliercatId) {
        this.suppliercatId = suppliercatId;
    }

    public String getPayRef() {
        return payRef;
    }

    public void setPayRef(String payRef) {
        this.payRef = payRef;
    }

    public String getRef1() {
        return ref1;
    }

    public void setRef1(String ref1) {
        this.ref1 = ref1;
    }

    public String getRef2() {
        return ref2;
    }

    public void setRef2(String ref2) {
        this.ref2 = ref2;
    }

    public String getRef3() {
        return ref3;
    }

    public void setRef3(String ref3) {
        this.ref3 = ref3;
    }

    public String getRef4() {
        return ref4;
    }

    public void setRef4(String ref4) {
        this.ref4 = ref4;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public BigDecimal getMasRecKey() {
        return masRecKey;
    }

    public void setMasRecKey(BigDecimal masRecKey) {
        this.masRecKey = masRecKey;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getLastupdateUserId() {
        return lastupdateUserId;
    }

    public void setLastupdateUserId(String lastupdateUserId) {
        this.lastupdateUserId = lastupdateUserId;
    }

    /**
     * Null until set, as with every getter here. A query on a bean with no recKey has no value to
     * match on.
     */
    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }
}
