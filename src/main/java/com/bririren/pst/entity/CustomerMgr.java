package com.bririren.pst.entity;

import java.util.Date;

/**
 * Row of table CUSTOMER_MGR: the employee in charge of a customer from an effective date.
 */
public class CustomerMgr {

    private String empId;
    private Date eftDate;

    public String getEmpId() {
        return empId;
    }

    public void setEmpId(String empId) {
        this.empId = empId;
    }

    public Date getEftDate() {
        return eftDate;
    }

    public void setEftDate(Date eftDate) {
        this.eftDate = eftDate;
    }
}
