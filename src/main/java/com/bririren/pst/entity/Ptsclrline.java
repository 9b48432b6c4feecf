/*
 * Mutable bean of thirteen private fields, each with a getter and setter that pass the value
 * through; no method checks, defaults or relates fields, so a new instance holds only nulls.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table PTSCLRLINE.
 */
public class Ptsclrline {

    private BigDecimal recKey;
    /**
     * mainRecKey and masRecKey sit beside recKey with nothing here linking them to other objects;
     * keeping them consistent is the caller's job.
     */
    private BigDecimal mainRecKey;
    private BigDecimal masRecKey;
    private String orgId;
    /**
     * vipId, name and classId are independent strings; setting vipId does not fill in or refresh
     * name or classId.
     */
    private String vipId;
    private String name;
    private String classId;
    /**
     * expireDate is kept as the caller's Date reference, so later mutation of that Date shows
     * through here.
     */
    private Date expireDate;
    /**
     * pts accepts any BigDecimal, including negative values and any scale, with no rounding.
     */
    private BigDecimal pts;
    private Date createDate;
    private String createUserId;
    /**
     * The accessor pair is getLastUpdate and setLastUpdate, with a capital U, whereas PosMcItem,
     * PosMcMas and Ptsclrmas use getLastupdate, so reflective or name-based mapping code must use
     * this spelling.
     */
    private Date lastUpdate;
    private String lastUpdateUserId;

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

    public String getVipId() {
        return vipId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public BigDecimal getPts() {
        return pts;
    }

    public void setPts(BigDecimal pts) {
        this.pts = pts;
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

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getLastUpdateUserId() {
        return lastUpdateUserId;
    }

    public void setLastUpdateUserId(String lastUpdateUserId) {
        this.lastUpdateUserId = lastUpdateUserId;
    }
}
