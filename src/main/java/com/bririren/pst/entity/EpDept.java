/*
 * Mutable bean for one EP_DEPT row with plain getters and setters and no checks, so deptId, orgId
 * and remark may each be null or empty.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_DEPT: a department of an org; its remark names the department's printer.
 */
public class EpDept {

    private BigDecimal recKey;
    private String deptId;
    private String orgId;
    /**
     * Free text kept exactly as set; nothing here trims it or checks it against any printer.
     */
    private String remark;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
