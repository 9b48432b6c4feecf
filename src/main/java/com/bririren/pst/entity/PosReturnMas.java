/*
 * Mutable bean of a BigDecimal key, two strings and a creation Date, all null until set through
 * their setters, which store values unchanged.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table POS_RETURN_MAS.
 */
public class PosReturnMas {

    private BigDecimal recKey;
    private String returnId;
    private String name;
    /**
     * The Date reference itself is stored and returned, so mutating it outside this object changes
     * createDate here.
     */
    private Date createDate;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getReturnId() {
        return returnId;
    }

    public void setReturnId(String returnId) {
        this.returnId = returnId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
