/*
 * Holds one favourite entry as four String fields with plain getters and setters and no checks.
 */
package com.bririren.beans;

/**
 * Row of table EP_APP_PACK_FAV.
 */
public class EpAppPackFav {

    /**
     * No equals or hashCode is defined, so two entries with the same packId, appId, appCode and
     * userId are different objects to collections.
     */
    private String packId;
    private String appId;
    private String appCode;
    private String userId;

    public String getPackId() {
        return packId;
    }

    public void setPackId(String packId) {
        this.packId = packId;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
