/*
 * Mutable bean for one EP_EMP row: four fields, each with a getter that returns it and a setter
 * that replaces it, and no validation.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_EMP.
 */
public class EpEmp {

    /**
     * BigDecimal is immutable, so sharing one recKey value between rows cannot leak changes from
     * one row to another.
     */
    private BigDecimal recKey;
    private String empId;
    private String orgId;
    private String name;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
