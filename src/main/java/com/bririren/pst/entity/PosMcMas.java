/*
 * Mutable bean of twenty-one private fields, each with a getter and setter that store and return
 * the value unchanged. Every field begins as null. The class checks no ranges or formats and
 * relates no field to any other, so a caller may set them in any order and leave any of them
 * unset.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table POS_MC_MAS.
 */
public class PosMcMas {

    private BigDecimal recKey;
    private String orgId;
    private String locId;
    private String docId;
    /**
     * docDate, like every Date here, is kept by reference rather than copied, so mutating the Date
     * passed in or returned later alters the stored value.
     */
    private Date docDate;
    /**
     * statusFlg and the other Character fields take any char or null; comparing a null one with ==
     * against a char literal unboxes it and throws NullPointerException.
     */
    private Character statusFlg;
    private String mcId;
    private String mcgrpId;
    private String pmId;
    private String empId;
    private String userId;
    /**
     * startDate and endDate are independent: nothing here requires startDate to precede endDate or
     * either to be set, so an end before the start, or a null bound, is stored as given.
     */
    private Date startDate;
    private Date endDate;
    private Character vipBirthdayFlg;
    private Character maxPromoFlg;
    private Character recureFlg;
    /**
     * remark is stored with no length limit or trimming; this class enforces no size bound.
     */
    private String remark;
    private Date createDate;
    private String createUserId;
    /**
     * lastupdate and createDate are not filled automatically by any method here, so they stay null
     * unless a caller sets them.
     */
    private Date lastupdate;
    private String lastupdateUserId;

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

    public String getMcId() {
        return mcId;
    }

    public void setMcId(String mcId) {
        this.mcId = mcId;
    }

    public String getMcgrpId() {
        return mcgrpId;
    }

    public void setMcgrpId(String mcgrpId) {
        this.mcgrpId = mcgrpId;
    }

    public String getPmId() {
        return pmId;
    }

    public void setPmId(String pmId) {
        this.pmId = pmId;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Character getVipBirthdayFlg() {
        return vipBirthdayFlg;
    }

    public void setVipBirthdayFlg(Character vipBirthdayFlg) {
        this.vipBirthdayFlg = vipBirthdayFlg;
    }

    public Character getMaxPromoFlg() {
        return maxPromoFlg;
    }

    public void setMaxPromoFlg(Character maxPromoFlg) {
        this.maxPromoFlg = maxPromoFlg;
    }

    public Character getRecureFlg() {
        return recureFlg;
    }

    public void setRecureFlg(Character recureFlg) {
        this.recureFlg = recureFlg;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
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
}
