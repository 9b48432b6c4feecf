/*
 * Mutable bean for one EP_USER_LOC row pairing a userId with a locId plus a loginFlg. Accessors
 * are plain, and nothing checks that the pair is unique.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_USER_LOC.
 */
public class EpUserLoc {

    private BigDecimal recKey;
    private String userId;
    private String locId;
    /**
     * Boxed Character that may be null; calling equals on a constant rather than on the field
     * avoids a NullPointerException.
     */
    private Character loginFlg;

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

    public Character getLoginFlg() {
        return loginFlg;
    }

    public void setLoginFlg(Character loginFlg) {
        this.loginFlg = loginFlg;
    }
}
