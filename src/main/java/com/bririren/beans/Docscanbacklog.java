/*
 * Holds one log row of four independent fields with plain getters and setters and no validation.
 */
package com.bririren.beans;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table DOCSCANBACKLOG: one scan-back of a DOCSCANBACK document.
 */
public class Docscanbacklog {

    private BigDecimal recKey;
    /**
     * masRecKey is just a stored BigDecimal: nothing here checks that it matches an existing
     * parent key, and it may be null.
     */
    private BigDecimal masRecKey;
    private Date createDate;
    private String createUserId;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public BigDecimal getMasRecKey() {
        return masRecKey;
    }

    public void setMasRecKey(BigDecimal masRecKey) {
        this.masRecKey = masRecKey;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }
}
