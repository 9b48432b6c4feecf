/*
 * Carries one kit line as a flat mutable bean that repeats order-level values, such as document,
 * customer and delivery data, beside the line and kit values. Every getter returns exactly what
 * its setter stored; nothing is derived, converted, checked or defaulted. The class defines no
 * equals or hashCode, so beans with equal keys are still distinct objects in collections.
 */
package com.bririren.beans;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Sales order kit line of the sales kit enquiry (view SAMASLINEKIT).
 */
public class Samaslinekit {

    /**
     * docId, docDate and statusFlg belong to the order, so each kit line holds its own values for
     * them, and nothing keeps them in step across lines.
     */
    private String docId;
    private Date docDate;
    private Character statusFlg;
    /**
     * lineNo is a boxed Integer; unboxing a null one throws NullPointerException, so sorting by it
     * needs a null-safe comparator.
     */
    private Integer lineNo;
    private String stkId;
    private String name;
    private String model;
    private String uom;
    private String uomId;
    /**
     * uomQty and kitQty are stored separately and neither is computed from the other; a line with
     * uomQty 3 and kitQty 2 keeps those numbers, and no product of them is formed here.
     */
    private BigDecimal uomQty;
    private String kitStkId;
    private String kitName;
    private String kitUom;
    private String kitUomId;
    private BigDecimal kitQty;
    /**
     * kitCostPrice and kitStdCost are independent BigDecimals that keep their given scale, so 4.0
     * and 4.00 are unequal under equals but equal under compareTo.
     */
    private BigDecimal kitCostPrice;
    private BigDecimal kitStdCost;
    private String custId;
    private String custName;
    /**
     * dlyDate and docDate are mutable Dates shared by reference, so mutating a returned Date
     * alters this bean.
     */
    private Date dlyDate;
    /**
     * deliveryStatus and paymentStatus are boxed Character flags; null means unset, and a == test
     * against a char literal throws NullPointerException on null.
     */
    private Character deliveryStatus;
    private Character paymentStatus;
    private String storeId;
    private String orgId;
    private String locId;
    private String userId;
    private String empId;
    /**
     * empId and empId2 are two separate fields, both unchecked and possibly null.
     */
    private String empId2;
    private String deptId;
    private String projId;
    private String termId;
    private String payId;
    private String tradeId;
    private String transportId;
    private String timeslotId;
    private String saletypeId;
    private String salescat1Id;
    private String salescat2Id;
    private String salescat3Id;
    private String activityId;
    /**
     * The four time values are plain Strings, neither parsed nor compared with dlyDate here, so
     * their format is whatever was set.
     */
    private String dlyTime;
    private String readyTime;
    private String collectionTime;
    private String presetTime;
    /**
     * The delivery code, type and zone ids are set one by one, and none is checked against the
     * others.
     */
    private String dlycodeId;
    private String dlytypeId;
    private String dlyzoneId;
    /**
     * recKey and lineRecKey are separate BigDecimal keys with no link enforced between them.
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
     * The returned Date is the stored object itself.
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

    public BigDecimal getUomQty() {
        return uomQty;
    }

    public void setUomQty(BigDecimal uomQty) {
        this.uomQty = uomQty;
    }

    public String getKitStkId() {
        return kitStkId;
    }

    public void setKitStkId(String kitStkId) {
        this.kitStkId = kitStkId;
    }

    public String getKitName() {
        return kitName;
    }

    public void setKitName(String kitName) {
        this.kitName = kitName;
    }

    public String getKitUom() {
        return kitUom;
    }

    public void setKitUom(String kitUom) {
        this.kitUom = kitUom;
    }

    public String getKitUomId() {
        return kitUomId;
    }

    public void setKitUomId(String kitUomId) {
        this.kitUomId = kitUomId;
    }

    public BigDecimal getKitQty() {
        return kitQty;
    }

    public void setKitQty(BigDecimal kitQty) {
        this.kitQty = kitQty;
    }

    public BigDecimal getKitCostPrice() {
        return kitCostPrice;
    }

    public void setKitCostPrice(BigDecimal kitCostPrice) {
        this.kitCostPrice = kitCostPrice;
    }

    public BigDecimal getKitStdCost() {
        return kitStdCost;
    }

    public void setKitStdCost(BigDecimal kitStdCost) {
        this.kitStdCost = kitStdCost;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public Date getDlyDate() {
        return dlyDate;
    }

    public void setDlyDate(Date dlyDate) {
        this.dlyDate = dlyDate;
    }

    public Character getDeliveryStatus() {
        return deliveryStatus;
    }

    public void setDeliveryStatus(Character deliveryStatus) {
        this.deliveryStatus = deliveryStatus;
    }

    public Character getPaymentStatus() {
        return paymentStatus;
    }

    public void setPaymentStatus(Character paymentStatus) {
        this.paymentStatus = paymentStatus;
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

    public String getEmpId2() {
        return empId2;
    }

    public void setEmpId2(String empId2) {
        this.empId2 = empId2;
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

    public String getTermId() {
        return termId;
    }

    public void setTermId(String termId) {
        this.termId = termId;
    }

    public String getPayId() {
        return payId;
    }

    public void setPayId(String payId) {
        this.payId = payId;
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

    public String getTimeslotId() {
        return timeslotId;
    }

    public void setTimeslotId(String timeslotId) {
        this.timeslotId = timeslotId;
    }

    public String getSaletypeId() {
        return saletypeId;
    }

    public void setSaletypeId(String saletypeId) {
        this.saletypeId = saletypeId;
    }

    public String getSalescat1Id() {
        return salescat1Id;
    }

    public void setSalescat1Id(String salescat1Id) {
        this.salescat1Id = salescat1Id;
    }

    public String getSalescat2Id() {
        return salescat2Id;
    }

    public void setSalescat2Id(String salescat2Id) {
        this.salescat2Id = salescat2Id;
    }

    public String getSalescat3Id() {
        return salescat3Id;
    }

    public void setSalescat3Id(String salescat3Id) {
        this.salescat3Id = salescat3Id;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public String getDlyTime() {
        return dlyTime;
    }

    public void setDlyTime(String dlyTime) {
        this.dlyTime = dlyTime;
    }

    public String getReadyTime() {
        return readyTime;
    }

    public void setReadyTime(String readyTime) {
        this.readyTime = readyTime;
    }

    public String getCollectionTime() {
        return collectionTime;
    }

    public void setCollectionTime(String collectionTime) {
        this.collectionTime = collectionTime;
    }

    public String getPresetTime() {
        return presetTime;
    }

    public void setPresetTime(String presetTime) {
        this.presetTime = presetTime;
    }

    public String getDlycodeId() {
        return dlycodeId;
    }

    public void setDlycodeId(String dlycodeId) {
        this.dlycodeId = dlycodeId;
    }

    public String getDlytypeId() {
        return dlytypeId;
    }

    public void setDlytypeId(String dlytypeId) {
        this.dlytypeId = dlytypeId;
    }

    public String getDlyzoneId() {
        return dlyzoneId;
    }

    public void setDlyzoneId(String dlyzoneId) {
        this.dlyzoneId = dlyzoneId;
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
     * Stores the reference directly, leaving every other field untouched.
     */
    public void setLineRecKey(BigDecimal lineRecKey) {
        this.lineRecKey = lineRecKey;
    }
}
