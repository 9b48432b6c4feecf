/*
 * Carries one enquiry line as a flat mutable bean, where document values such as id, date and
 * status sit beside line values such as quantities, prices and totals. Each private field is
 * reached only through its own getter and setter, which store and return the reference unchanged,
 * so nothing is validated, defaulted, rounded or computed. A caller that needs a derived figure
 * must work it out from the stored fields and allow for null in any of them, since every type is a
 * reference type.
 */
package com.bririren.beans;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Purchase request line of the work purchase request enquiry (view ENQWPR).
 */
public class Enqwpr {

    /**
     * docId, docDate and statusFlg describe the document rather than the line, so each line of one
     * document holds its own values for them, and nothing here keeps those values in step.
     */
    private String docId;
    private Date docDate;
    private Character statusFlg;
    /**
     * lineNo is a boxed Integer: assigning a null one to an int, or comparing two with ==, unboxes
     * or compares references and can throw NullPointerException or give a wrong answer above the
     * Integer cache range. Sorting lines by it needs a null-safe comparator.
     */
    private Integer lineNo;
    private String stkId;
    private String refStkId;
    private String name;
    private String model;
    private String uom;
    private String uomId;
    /**
     * The quantity fields are independent BigDecimals; none is derived from or checked against
     * another, so a line with stkQty 10 and wpoQty 12 is stored just as it is.
     */
    private BigDecimal stkQty;
    private BigDecimal wpoQty;
    private BigDecimal wgrQty;
    private BigDecimal wrnsQty;
    private BigDecimal sinvQty;
    /**
     * listPrice, netPrice and pbPrice are stored unrelated, with no discount or tax applied here.
     * BigDecimal keeps the scale it was given, so 5.5 and 5.50 are unequal under equals but equal
     * under compareTo.
     */
    private BigDecimal listPrice;
    private BigDecimal netPrice;
    private BigDecimal pbPrice;
    /**
     * The line totals are not computed here. With lineTotalNet 100 and lineTotalTax 5,
     * lineTotalWithTax holds whatever was set, 105 or anything else, so code that sums them gets
     * the stored values, not a recomputed figure.
     */
    private BigDecimal lineTotal;
    private BigDecimal lineTotalAftdisc;
    private BigDecimal lineTotalNet;
    private BigDecimal lineTotalTax;
    private BigDecimal lineTotalWithTax;
    /**
     * The home amounts sit beside the document-currency amounts with no conversion between them;
     * currId is stored but not applied to any figure.
     */
    private BigDecimal homeLineTax;
    private BigDecimal homeLineTotalNet;
    private BigDecimal homeLineTotalWithTax;
    /**
     * stdCost is a plain stored value, unrelated to the prices above.
     */
    private BigDecimal stdCost;
    private String suppId;
    private String suppliercatId;
    private String optId;
    private String woDocId;
    /**
     * subStatus, like statusFlg and taxFlg, is a boxed Character that may be null; comparing it to
     * a char literal with == unboxes it and throws NullPointerException when null, so test for
     * null first.
     */
    private Character subStatus;
    private String storeId;
    private String orgId;
    private String locId;
    private String userId;
    private String empId;
    private String projId;
    private String deptId;
    private String taxId;
    private Character taxFlg;
    private String currId;
    private String termId;
    private String tradeId;
    private String transportId;
    /**
     * The three category ids and the three delivery ids are separate Strings, none checked against
     * any list here.
     */
    private String purtypeId;
    private String purcat1Id;
    private String purcat2Id;
    private String purcat3Id;
    private String dlytypeId;
    private String dlycodeId;
    private String dlyzoneId;
    private String unitWeightUom;
    /**
     * The src fields form a group of code, location, document id and key, but each is set on its
     * own, so a partly filled group is possible.
     */
    private String srcCode;
    private String srcLocId;
    private String srcDocId;
    private BigDecimal srcRecKey;
    /**
     * recKey and lineRecKey are separate keys with no link enforced. The class defines no equals
     * or hashCode, so two beans holding the same keys are still unequal and both stay in a
     * HashSet.
     */
    private BigDecimal recKey;
    private BigDecimal lineRecKey;

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    /**
     * getDocDate returns the stored Date itself, so changing the returned object changes this bean
     * as well.
     */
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

    public Integer getLineNo() {
        return lineNo;
    }

    public void setLineNo(Integer lineNo) {
        this.lineNo = lineNo;
    }

    public String getStkId() {
        return stkId;
    }

    public void setStkId(String stkId) {
        this.stkId = stkId;
    }

    public String getRefStkId() {
        return refStkId;
    }

    public void setRefStkId(String refStkId) {
        this.refStkId = refStkId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }

    public String getUomId() {
        return uomId;
    }

    public void setUomId(String uomId) {
        this.uomId = uomId;
    }

    public BigDecimal getStkQty() {
        return stkQty;
    }

    /**
     * Setters accept any value, null included; a null clears the field, and negative quantities
     * are stored as given.
     */
    public void setStkQty(BigDecimal stkQty) {
        this.stkQty = stkQty;
    }

    public BigDecimal getWpoQty() {
        return wpoQty;
    }

    public void setWpoQty(BigDecimal wpoQty) {
        this.wpoQty = wpoQty;
    }

    public BigDecimal getWgrQty() {
        return wgrQty;
    }

    public void setWgrQty(BigDecimal wgrQty) {
        this.wgrQty = wgrQty;
    }

    public BigDecimal getWrnsQty() {
        return wrnsQty;
    }

    public void setWrnsQty(BigDecimal wrnsQty) {
        this.wrnsQty = wrnsQty;
    }

    public BigDecimal getSinvQty() {
        return sinvQty;
    }

    public void setSinvQty(BigDecimal sinvQty) {
        this.sinvQty = sinvQty;
    }

    public BigDecimal getListPrice() {
        return listPrice;
    }

    public void setListPrice(BigDecimal listPrice) {
        this.listPrice = listPrice;
    }

    public BigDecimal getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(BigDecimal netPrice) {
        this.netPrice = netPrice;
    }

    public BigDecimal getPbPrice() {
        return pbPrice;
    }

    public void setPbPrice(BigDecimal pbPrice) {
        this.pbPrice = pbPrice;
    }

    public BigDecimal getLineTotal() {
        return lineTotal;
    }

    public void setLineTotal(BigDecimal lineTotal) {
        this.lineTotal = lineTotal;
    }

    public BigDecimal getLineTotalAftdisc() {
        return lineTotalAftdisc;
    }

    public void setLineTotalAftdisc(BigDecimal lineTotalAftdisc) {
        this.lineTotalAftdisc = lineTotalAftdisc;
    }

    public BigDecimal getLineTotalNet() {
        return lineTotalNet;
    }

    public void setLineTotalNet(BigDecimal lineTotalNet) {
        this.lineTotalNet = lineTotalNet;
    }

    public BigDecimal getLineTotalTax() {
        return lineTotalTax;
    }

    public void setLineTotalTax(BigDecimal lineTotalTax) {
        this.lineTotalTax = lineTotalTax;
    }

    public BigDecimal getLineTotalWithTax() {
        return lineTotalWithTax;
    }

    public void setLineTotalWithTax(BigDecimal lineTotalWithTax) {
        this.lineTotalWithTax = lineTotalWithTax;
    }

    public BigDecimal getHomeLineTax() {
        return homeLineTax;
    }

    public void setHomeLineTax(BigDecimal homeLineTax) {
        this.homeLineTax = homeLineTax;
    }

    public BigDecimal getHomeLineTotalNet() {
        return homeLineTotalNet;
    }

    public void setHomeLineTotalNet(BigDecimal homeLineTotalNet) {
        this.homeLineTotalNet = homeLineTotalNet;
    }

    public BigDecimal getHomeLineTotalWithTax() {
        return homeLineTotalWithTax;
    }

    public void setHomeLineTotalWithTax(BigDecimal homeLineTotalWithTax) {
        this.homeLineTotalWithTax = homeLineTotalWithTax;
    }

    public BigDecimal getStdCost() {
        return stdCost;
    }

    public void setStdCost(BigDecimal stdCost) {
        this.stdCost = stdCost;
    }

    public String getSuppId() {
        return suppId;
    }

    public void setSuppId(String suppId) {
        this.suppId = suppId;
    }

    public String getSuppliercatId() {
        return suppliercatId;
    }

    public void setSuppliercatId(String suppliercatId) {
        this.suppliercatId = suppliercatId;
    }

    public String getOptId() {
        return optId;
    }

    public void setOptId(String optId) {
        this.optId = optId;
    }

    public String getWoDocId() {
        return woDocId;
    }

    public void setWoDocId(String woDocId) {
        this.woDocId = woDocId;
    }

    public Character getSubStatus() {
        return subStatus;
    }

    public void setSubStatus(Character subStatus) {
        this.subStatus = subStatus;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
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

    public String getProjId() {
        return projId;
    }

    public void setProjId(String projId) {
        this.projId = projId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getTaxId() {
        return taxId;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }

    public Character getTaxFlg() {
        return taxFlg;
    }

    public void setTaxFlg(Character taxFlg) {
        this.taxFlg = taxFlg;
    }

    public String getCurrId() {
        return currId;
    }

    public void setCurrId(String currId) {
        this.currId = currId;
    }

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getTransportId() {
        return transportId;
    }

    public void setTransportId(String transportId) {
        this.transportId = transportId;
    }

    public String getPurtypeId() {
        return purtypeId;
    }

    public void setPurtypeId(String purtypeId) {
        this.purtypeId = purtypeId;
    }

    public String getPurcat1Id() {
        return purcat1Id;
    }

    public void setPurcat1Id(String purcat1Id) {
        this.purcat1Id = purcat1Id;
    }

    public String getPurcat2Id() {
        return purcat2Id;
    }

    public void setPurcat2Id(String purcat2Id) {
        this.purcat2Id = purcat2Id;
    }

    public String getPurcat3Id() {
        return purcat3Id;
    }

    public void setPurcat3Id(String purcat3Id) {
        this.purcat3Id = purcat3Id;
    }

    public String getDlytypeId() {
        return dlytypeId;
    }

    public void setDlytypeId(String dlytypeId) {
        this.dlytypeId = dlytypeId;
    }

    public String getDlycodeId() {
        return dlycodeId;
    }

    public void setDlycodeId(String dlycodeId) {
        this.dlycodeId = dlycodeId;
    }

    public String getDlyzoneId() {
        return dlyzoneId;
    }

    public void setDlyzoneId(String dlyzoneId) {
        this.dlyzoneId = dlyzoneId;
    }

    public String getUnitWeightUom() {
        return unitWeightUom;
    }

    public void setUnitWeightUom(String unitWeightUom) {
        this.unitWeightUom = unitWeightUom;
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

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public BigDecimal getLineRecKey() {
        return lineRecKey;
    }

    /**
     * Like every setter in the class, it stores the reference directly and has no effect on any
     * other field.
     */
    public void setLineRecKey(BigDecimal lineRecKey) {
        this.lineRecKey = lineRecKey;
    }
}
