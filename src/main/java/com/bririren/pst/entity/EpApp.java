/*
 * Holds one row of EP_APP as a mutable bean of twelve fields with plain getters and setters and no
 * checks. The class defines no equals or hashCode, so neither appId nor recKey affects comparison;
 * instances compare by identity.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_APP.
 */
public class EpApp {

    /**
     * appId, refAppId and appCode are independent strings, and nothing here resolves refAppId to
     * another EpApp.
     */
    private String appId;
    private String refAppId;
    private String appCode;
    private String appName;
    /**
     * appType and the flag fields are boxed Character objects, so they are null when unset and any
     * character is accepted. Unboxing a null into a char throws NullPointerException.
     */
    private Character appType;
    /**
     * appUrl, imgUrl and helpfile are kept as raw strings, with no URL or path checks.
     */
    private String appUrl;
    private String imgUrl;
    private Character internal;
    private Character sysFlg;
    private Character appEnable;
    private String helpfile;
    /**
     * recKey is a nullable BigDecimal, kept apart from appId and not checked against it.
     */
    private BigDecimal recKey;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getRefAppId() {
        return refAppId;
    }

    public void setRefAppId(String refAppId) {
        this.refAppId = refAppId;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public Character getAppType() {
        return appType;
    }

    public void setAppType(Character appType) {
        this.appType = appType;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String appUrl) {
        this.appUrl = appUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public Character getInternal() {
        return internal;
    }

    public void setInternal(Character internal) {
        this.internal = internal;
    }

    public Character getSysFlg() {
        return sysFlg;
    }

    public void setSysFlg(Character sysFlg) {
        this.sysFlg = sysFlg;
    }

    public Character getAppEnable() {
        return appEnable;
    }

    public void setAppEnable(Character appEnable) {
        this.appEnable = appEnable;
    }

    public String getHelpfile() {
        return helpfile;
    }

    public void setHelpfile(String helpfile) {
        this.helpfile = helpfile;
    }

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }
}
