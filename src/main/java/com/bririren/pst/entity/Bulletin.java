/*
 * Holds one row's values in mutable fields with plain getters and setters. Equality and hashing
 * depend on recKey alone, so instances can be matched in sets and maps by that key.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table BULLETIN.
 */
public class Bulletin {

    private BigDecimal recKey;
    private String orgId;
    private String subject;
    private String msg;
    private Character statusFlg;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Character getStatusFlg() {
        return statusFlg;
    }

    public void setStatusFlg(Character statusFlg) {
        this.statusFlg = statusFlg;
    }

    /**
     * Two objects are equal only when the other is a Bulletin or a subclass and this recKey is
     * non-null and BigDecimal-equal to its recKey. BigDecimal equality counts scale, so keys 5 and
     * 5.00 do not match.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof Bulletin && recKey != null && recKey.equals(((Bulletin) object).recKey);
    }

    /**
     * Null keys hash to 0, which agrees with equals because equals never matches an object whose
     * recKey is null.
     */
    @Override
    public int hashCode() {
        return recKey == null ? 0 : recKey.hashCode();
    }
}
