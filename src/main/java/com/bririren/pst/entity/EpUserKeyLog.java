/*
 * Mutable bean for one EP_USER_KEY_LOG row linking a userId and a keyId with a status flag and a
 * creation time, all set through plain, unchecked setters.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table EP_USER_KEY_LOG.
 */
public class EpUserKeyLog {

    private BigDecimal recKey;
    private String userId;
    private String keyId;
    /**
     * Boxed Character; it may be null, and unboxing a null to char throws NullPointerException.
     */
    private Character statusFlg;
    /**
     * The getter returns the stored Date itself, not a copy.
     */
    private Date createDate;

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

    public String getKeyId() {
        return keyId;
    }

    public void setKeyId(String keyId) {
        this.keyId = keyId;
    }

    public Character getStatusFlg() {
        return statusFlg;
    }

    public void setStatusFlg(Character statusFlg) {
        this.statusFlg = statusFlg;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
