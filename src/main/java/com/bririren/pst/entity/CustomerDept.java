package com.bririren.pst.entity;

/**
 * Row of table CUSTOMER_DEPT: a department of a customer.
 */
public class CustomerDept {

    private String deptId;

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }
}
