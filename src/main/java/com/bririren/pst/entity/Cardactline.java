/*
 * Carries one row's columns as mutable fields, and each getter returns exactly the reference its
 * setter last stored, with no validation, defaults or derived values. Without equals or hashCode
 * overrides, two instances with identical values are still distinct keys in a set or map.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table CARDACTLINE.
 */
public class Cardactline {

    /**
     * recKey, masRecKey and srcRecKey are BigDecimal, so equals treats 1 and 1.0 as different
     * while compareTo treats them as equal.
     */
    private BigDecimal recKey;
    private BigDecimal masRecKey;
    private String orgId;
    private String vipId;
    private String name;
    private String classId;
    private String vipPhone1;
    private String vipPhone2;
    private Character gender;
    /**
     * The Date setters keep the caller's object itself, so mutating that Date later changes what
     * getValidDate and getExpireDate return.
     */
    private Date validDate;
    private Date expireDate;
    /**
     * The src fields are stored independently, and nothing here checks that srcAppCode, srcLocId
     * and srcRecKey are set together.
     */
    private String srcAppCode;
    private String srcLocId;
    private BigDecimal srcRecKey;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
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

    public String getVipPhone1() {
        return vipPhone1;
    }

    public void setVipPhone1(String vipPhone1) {
        this.vipPhone1 = vipPhone1;
    }

    public String getVipPhone2() {
        return vipPhone2;
    }

    public void setVipPhone2(String vipPhone2) {
        this.vipPhone2 = vipPhone2;
    }

    public Character getGender() {
        return gender;
    }

    public void setGender(Character gender) {
        this.gender = gender;
    }

    public Date getValidDate() {
        return validDate;
    }

    public void setValidDate(Date validDate) {
        this.validDate = validDate;
    }

    public Date getExpireDate() {
        return expireDate;
    }

    public void setExpireDate(Date expireDate) {
        this.expireDate = expireDate;
    }

    public String getSrcAppCode() {
        return srcAppCode;
    }

    public void setSrcAppCode(String srcAppCode) {
        this.srcAppCode = srcAppCode;
    }

    public String getSrcLocId() {
        return srcLocId;
    }

    public void setSrcLocId(String srcLocId) {
        this.srcLocId = srcLocId;
    }

    public BigDecimal getSrcRecKey() {
        return srcRecKey;
    }

    public void setSrcRecKey(BigDecimal srcRecKey) {
        this.srcRecKey = srcRecKey;
    }
}
