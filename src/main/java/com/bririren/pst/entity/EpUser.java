package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_USER.
 */
public class EpUser {

    private String userId;
    private String name;
    private String userPwd;
    private Character adminFlg;
    private String packId;
    private Character statusFlg;
    private String orgId;
    private String locId;
    private BigDecimal recKey;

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
}
