/*
 * Mutable holder for one row's columns, with plain getters and setters and no logic of its own.
 * Dates, flags and keys pass through unchanged, and the default Object equality means two
 * instances match only if they are the same object.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table CARDACTMAS.
 */
public class Cardactmas {

    /**
     * As a BigDecimal, recKey compares by value and scale under equals, so 100 and 100.0 differ,
     * while compareTo returns 0 for them.
     */
    private BigDecimal recKey;
    private String orgId;
    private String locId;
    private String appCode;
    private String docId;
    /**
     * docDate keeps the caller's Date instance rather than a copy, so changing that instance
     * afterwards changes this row's value too.
     */
    private Date docDate;
    /**
     * Boxed Character, so null means unset; the class gives no meaning to any particular flag
     * value.
     */
    private Character statusFlg;
    private String userId;
    private String empId;
    private String deptId;
    private String adjtypeId;
    /**
     * classId and toClassId are independent fields; nothing here requires them to differ or to be
     * set together.
     */
    private String classId;
    private String toClassId;
    private String remark;
    /**
     * The audit fields createDate, createUserId, lastupdate and lastupdateUserId are never filled
     * automatically. They hold only what a caller sets, and the Date ones share the caller's
     * instance.
     */
    private Date createDate;
    private String createUserId;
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

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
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

    public String getAdjtypeId() {
        return adjtypeId;
    }

    public void setAdjtypeId(String adjtypeId) {
        this.adjtypeId = adjtypeId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getToClassId() {
        return toClassId;
    }

    public void setToClassId(String toClassId) {
        this.toClassId = toClassId;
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
