/*
 * Mutable bean of fourteen private fields, each with a getter and setter that pass values through
 * unchanged; nothing is validated, defaulted or derived, so a fresh instance has all fields null.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table POS_VIP_MAS.
 */
public class PosVipMas {

    private BigDecimal recKey;
    private String vipId;
    private String orgId;
    private String name;
    /**
     * classId is a plain string; nothing here checks it against any class record.
     */
    private String classId;
    /**
     * validDate and expireDate are separate, unchecked Date references: an expiry before the valid
     * date, or either left null, is stored as given, and mutating a Date after passing it in
     * alters this object.
     */
    private Date validDate;
    private Date expireDate;
    /**
     * vipPhone1, vipPhone2 and phone are three independent strings; none is filled from another,
     * and no number format is checked.
     */
    private String vipPhone1;
    private String vipPhone2;
    /**
     * gender accepts any char or null; unboxing a null value to char throws NullPointerException.
     */
    private Character gender;
    private String address1;
    private String phone;
    private String fax;
    /**
     * emailAddr is stored with no syntax check.
     */
    private String emailAddr;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getVipId() {
        return vipId;
    }

    public void setVipId(String vipId) {
        this.vipId = vipId;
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

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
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

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getEmailAddr() {
        return emailAddr;
    }

    public void setEmailAddr(String emailAddr) {
        this.emailAddr = emailAddr;
    }
}
