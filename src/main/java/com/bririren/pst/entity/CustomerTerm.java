package com.bririren.pst.entity;

import java.util.Date;

/**
 * Row of table CUSTOMER_TERM: the term of a customer from an effective date.
 */
public class CustomerTerm {

    private Date eftDate;

    public Date getEftDate() {
        return eftDate;
    }

    public void setEftDate(Date eftDate) {
        this.eftDate = eftDate;
    }
}
