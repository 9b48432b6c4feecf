/*
 * Mutable bean for one EP_MAIL row whose identity is its recKey. equals and hashCode look only at
 * that key, and the one-argument constructor builds a key-only instance that compares equal to a
 * fully filled one with the same key.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_MAIL.
 */
public class EpMail {

    private BigDecimal recKey;
    private String toUserId;
    private Character statusFlg;

    public EpMail() {
    }

    public EpMail(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getToUserId() {
        return toUserId;
    }

    public void setToUserId(String toUserId) {
        this.toUserId = toUserId;
    }

    public Character getStatusFlg() {
        return statusFlg;
    }

    public void setStatusFlg(Character statusFlg) {
        this.statusFlg = statusFlg;
    }

    @Override
    public boolean equals(Object object) {
        // False whenever this recKey is null. BigDecimal.equals is scale-sensitive, so keys 7 and
        // 7.00 do not match.
        return object instanceof EpMail && recKey != null && recKey.equals(((EpMail) object).recKey);
    }

    @Override
    public int hashCode() {
        return recKey == null ? 0 : recKey.hashCode();
    }
}
