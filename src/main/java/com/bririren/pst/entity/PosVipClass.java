/*
 * Mutable bean of a BigDecimal key and three strings, reached through plain getters and setters
 * that neither check nor copy values; every field is null until set.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table POS_VIP_CLASS.
 */
public class PosVipClass {

    private BigDecimal recKey;
    /**
     * classId is a free string; this class does not enforce uniqueness.
     */
    private String classId;
    private String orgId;
    private String className;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
