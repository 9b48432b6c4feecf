/*
 * Plain bean carrying a sales order's key, organisation, location, document id and department. The
 * string ids are stored exactly as given, so case and surrounding spaces are kept. Two ids that
 * differ only in those ways do not compare equal.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table SOMAS: a sales order.
 */
public class Somas {

    private BigDecimal recKey;
    private String orgId;
    private String locId;
    private String docId;
    private String deptId;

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

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }
}
