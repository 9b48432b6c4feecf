/*
 * Mutable bean of eighteen private fields, each reached through one getter and setter pair that
 * passes the value straight through with no validation, defaults or copying. A new instance has
 * every field null, and no method derives one field from another or needs calls in any order, so
 * filling and checking the object is left to its callers.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;

/**
 * Row of table POS_MC_ITEM.
 */
public class PosMcItem {

    private BigDecimal recKey;
    /**
     * Kept apart from recKey, with the same BigDecimal type as masRecKey; nothing in this class
     * ties either value to another object, so keeping them consistent is up to the code that sets
     * them.
     */
    private BigDecimal mainRecKey;
    private BigDecimal masRecKey;
    private String orgId;
    private String subMcId;
    /**
     * The Character fields accept any char or null; unboxing a null one, as in a switch or an ==
     * test against a char literal, throws NullPointerException.
     */
    private Character subType;
    private Character subType1;
    private Character totalType;
    private Character headFlg;
    private Character ptsFlg;
    private Character vipDiscFlg;
    /**
     * BigInteger is unbounded, so a large priority is stored whole; reading it with intValue keeps
     * only the low 32 bits.
     */
    private BigInteger priorityNo;
    private BigDecimal netPrice;
    /**
     * Date fields hold the caller's java.util.Date reference; Date is mutable, so changing a Date
     * after setting it, or one returned by a getter, also changes this object.
     */
    private Date createDate;
    private String createUserId;
    private Date lastupdate;
    private String lastupdateUserId;
    private Date timeStamp;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public BigDecimal getMainRecKey() {
        return mainRecKey;
    }

    public void setMainRecKey(BigDecimal mainRecKey) {
        this.mainRecKey = mainRecKey;
    }

    public BigDecimal getMasRecKey() {
        return masRecKey;
    }

    public void setMasRecKey(BigDecimal masRecKey) {
        this.masRecKey = masRecKey;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getSubMcId() {
        return subMcId;
    }

    public void setSubMcId(String subMcId) {
        this.subMcId = subMcId;
    }

    public Character getSubType() {
        return subType;
    }

    public void setSubType(Character subType) {
        this.subType = subType;
    }

    public Character getSubType1() {
        return subType1;
    }

    public void setSubType1(Character subType1) {
        this.subType1 = subType1;
    }

    public Character getTotalType() {
        return totalType;
    }

    public void setTotalType(Character totalType) {
        this.totalType = totalType;
    }

    public Character getHeadFlg() {
        return headFlg;
    }

    public void setHeadFlg(Character headFlg) {
        this.headFlg = headFlg;
    }

    public Character getPtsFlg() {
        return ptsFlg;
    }

    public void setPtsFlg(Character ptsFlg) {
        this.ptsFlg = ptsFlg;
    }

    public Character getVipDiscFlg() {
        return vipDiscFlg;
    }

    public void setVipDiscFlg(Character vipDiscFlg) {
        this.vipDiscFlg = vipDiscFlg;
    }

    public BigInteger getPriorityNo() {
        return priorityNo;
    }

    public void setPriorityNo(BigInteger priorityNo) {
        this.priorityNo = priorityNo;
    }

    public BigDecimal getNetPrice() {
        return netPrice;
    }

    public void setNetPrice(BigDecimal netPrice) {
        this.netPrice = netPrice;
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

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }
}
