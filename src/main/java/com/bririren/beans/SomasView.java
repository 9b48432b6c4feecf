package com.bririren.beans;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of view SOMAS_VIEW: a sales order as the order enquiry lists it.
 */
public class SomasView {

    private BigDecimal recKey;
    private String docId;
    private Date docDate;
    private String custId;
    private String deptId;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public Date getDocDate() {
        return docDate;
    }

    public void setDocDate(Date docDate) {
        this.docDate = docDate;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public String getDeptId() {
        return deptId;
    }

    public void setDeptId(String deptId) {
        this.deptId = deptId;
    }
}
