package com.bririren.pst.entity;

import java.math.BigDecimal;

import javax.persistence.Column;

/**
 * Row of table SAMAS: the header of a sales document. The fields carry their column names, which
 * the POS reads to tell the server what to leave alone on a push.
 */
public class Samas {

    @Column(name = "REC_KEY")
    private BigDecimal recKey;
    @Column(name = "CUST_ID")
    private String custId;
    @Column(name = "SITE_NUM")
    private Integer siteNum;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public Integer getSiteNum() {
        return siteNum;
    }

    public void setSiteNum(Integer siteNum) {
        this.siteNum = siteNum;
    }
}
