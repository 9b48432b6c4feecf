/*
 * Mutable bean for one FPERIOD row: an orgId with fyear and fperiod numbers and a startDate to
 * endDate span. The accessors are plain and do not check that startDate comes before endDate.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table FPERIOD.
 */
public class Fperiod {

    private String orgId;
    /**
     * fyear and fperiod are boxed Shorts: null is possible, and values above 32767 cannot be
     * stored.
     */
    private Short fyear;
    private Short fperiod;
    private Date startDate;
    /**
     * Both date getters return the stored Date object itself, not a copy.
     */
    private Date endDate;
    private BigDecimal recKey;

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public Short getFyear() {
        return fyear;
    }

    public void setFyear(Short fyear) {
        this.fyear = fyear;
    }

    public Short getFperiod() {
        return fperiod;
    }

    public void setFperiod(Short fperiod) {
        this.fperiod = fperiod;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }
}
