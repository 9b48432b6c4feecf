package com.bririren.pst.entity;

/**
 * Row of table EP_RPT_CUST: a report of an application chosen for a customer.
 */
public class EpRptCust {

    private String appCode;
    private String rptCode;

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getRptCode() {
        return rptCode;
    }

    public void setRptCode(String rptCode) {
        this.rptCode = rptCode;
    }
}
