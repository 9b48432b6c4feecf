/*
 * Mutable bean for one EP_USER row, the widest user record here. It holds user, org, location and
 * employee ids, timezone and charset settings, several single-character flags and audit fields,
 * each with a plain getter and setter. Nothing is validated, derived or defaulted. There is no
 * equals or hashCode, so two instances with the same userId or recKey remain distinct objects.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table EP_USER.
 */
public class EpUser {

    private String userId;
    private String name;
    /**
     * Stored and returned unchanged; the class applies no transformation to it.
     */
    private String userPwd;
    /**
     * A boxed Character, like statusFlg, layoutAdjustFlg, rockeyFlg, empLevel and defPb below.
     * Each may be null, and unboxing a null into a char throws NullPointerException.
     */
    private Character adminFlg;
    private String packId;
    private Character statusFlg;
    private String orgId;
    private String locId;
    private BigDecimal recKey;
    /**
     * Plain text; nothing here checks that it is a zone id java.util.TimeZone accepts, and
     * TimeZone.getTimeZone falls back to GMT for an unknown id.
     */
    private String timezone;
    /**
     * Spelled charSet here but charset in EpLang and EpMsg, so copying between them goes through
     * the differently named getCharSet and getCharset.
     */
    private String charSet;
    private Character layoutAdjustFlg;
    private Character rockeyFlg;
    private String epbId;
    /**
     * Another user id held as plain text; nothing here checks that it differs from userId.
     */
    private String agentUserId;
    /**
     * Like userPwd, stored and returned exactly as given.
     */
    private String emailPassword;
    private String empId;
    /**
     * A Character, not a number, so levels compare by char code: '9' comes after '1', and a
     * two-digit level cannot be held.
     */
    private Character empLevel;
    private Character defPb;
    /**
     * The createDate and lastupdate getters return the stored Date objects themselves, so changing
     * a returned Date alters this bean.
     */
    private Date createDate;
    private String createUserId;
    /**
     * No other setter updates this field or lastupdateUserId; each must be set explicitly.
     */
    private Date lastupdate;
    private String lastupdateUserId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserPwd() {
        return userPwd;
    }

    public void setUserPwd(String userPwd) {
        this.userPwd = userPwd;
    }

    public Character getAdminFlg() {
        return adminFlg;
    }

    public void setAdminFlg(Character adminFlg) {
        this.adminFlg = adminFlg;
    }

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public Character getStatusFlg() {
        return statusFlg;
    }

    public void setStatusFlg(Character statusFlg) {
        this.statusFlg = statusFlg;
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

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getCharSet() {
        return charSet;
    }

    public void setCharSet(String charSet) {
        this.charSet = charSet;
    }

    public Character getLayoutAdjustFlg() {
        return layoutAdjustFlg;
    }

    public void setLayoutAdjustFlg(Character layoutAdjustFlg) {
        this.layoutAdjustFlg = layoutAdjustFlg;
    }

    public Character getRockeyFlg() {
        return rockeyFlg;
    }

    public void setRockeyFlg(Character rockeyFlg) {
        this.rockeyFlg = rockeyFlg;
    }

    public String getEpbId() {
        return epbId;
    }

    public void setEpbId(String epbId) {
        this.epbId = epbId;
    }

    public String getAgentUserId() {
        return agentUserId;
    }

    public void setAgentUserId(String agentUserId) {
        this.agentUserId = agentUserId;
    }

    public String getEmailPassword() {
        return emailPassword;
    }

    public void setEmailPassword(String emailPassword) {
        this.emailPassword = emailPassword;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public Character getEmpLevel() {
        return empLevel;
    }

    public void setEmpLevel(Character empLevel) {
        this.empLevel = empLevel;
    }

    public Character getDefPb() {
        return defPb;
    }

    public void setDefPb(Character defPb) {
        this.defPb = defPb;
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
