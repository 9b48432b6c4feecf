/*
 * Mutable bean for one EP_USER_PWD_CONT row holding a userId with two single-character flags and
 * two dates. Accessors are plain, so nothing keeps the flags and dates consistent with each other.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table EP_USER_PWD_CONT.
 */
public class EpUserPwdCont {

    private BigDecimal recKey;
    private String userId;
    /**
     * Both flags are boxed Characters and may be null; unboxing a null throws
     * NullPointerException.
     */
    private Character pwdForceChange;
    private Character pwdLockFlg;
    private Date pwdInitDate;
    /**
     * Like pwdInitDate, returned as the stored Date object itself, so a caller that mutates it
     * changes this bean. Setting pwdLockFlg does not fill in this date.
     */
    private Date pwdLockDate;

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

    public Character getPwdForceChange() {
        return pwdForceChange;
    }

    public void setPwdForceChange(Character pwdForceChange) {
        this.pwdForceChange = pwdForceChange;
    }

    public Character getPwdLockFlg() {
        return pwdLockFlg;
    }

    public void setPwdLockFlg(Character pwdLockFlg) {
        this.pwdLockFlg = pwdLockFlg;
    }

    public Date getPwdInitDate() {
        return pwdInitDate;
    }

    public void setPwdInitDate(Date pwdInitDate) {
        this.pwdInitDate = pwdInitDate;
    }

    public Date getPwdLockDate() {
        return pwdLockDate;
    }

    public void setPwdLockDate(Date pwdLockDate) {
        this.pwdLockDate = pwdLockDate;
    }
}
