/*
 * Mutable bean for one EP_USER_LOC_ROLE row tying a userId, a locId and a roleId together. The
 * three ids are plain strings with unchecked setters, and nothing here prevents the same triple
 * from appearing in several instances.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_USER_LOC_ROLE.
 */
public class EpUserLocRole {

    private BigDecimal recKey;
    private String userId;
    private String locId;
    private String roleId;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }
}
