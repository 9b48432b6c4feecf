/*
 * Holds the values of one record in seventeen private fields, read and overwritten through one
 * getter and one setter each, with no validation and no derived values. The implicit no-argument
 * constructor leaves all fields null until their setters run.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table OPTMAS.
 */
public class Optmas {

    /**
     * Key as BigDecimal; equals also compares scale, so use compareTo when matching keys, for
     * example 3 against 3.00.
     */
    private BigDecimal recKey;
    private String optId;
    private String orgId;
    private String description;
    /**
     * optType and worptCostFlg are Character wrappers and may be null; unboxing them to char
     * throws NullPointerException.
     */
    private Character optType;
    /**
     * A single String per record; nothing in this class links it to any other record's costId.
     */
    private String costId;
    private String storeId;
    /**
     * The five std rate fields are independent BigDecimals; none is summed or derived from the
     * others here, and each keeps the scale it was given, so 12.5 and 12.50 stay distinct under
     * equals.
     */
    private BigDecimal stdLbRate;
    private BigDecimal stdFohRate;
    private BigDecimal stdVohRate;
    private BigDecimal stdOptRate;
    private BigDecimal stdOsRate;
    private Character worptCostFlg;
    /**
     * createDate and lastupdate store the caller's Date object itself, so later changes to that
     * object show through the getters.
     */
    private Date createDate;
    private String createUserId;
    private Date lastupdate;
    private String lastupdateUserId;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getOptId() {
        return optId;
    }

    public void setOptId(String optId) {
        this.optId = optId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Character getOptType() {
        return optType;
    }

    public void setOptType(Character optType) {
        this.optType = optType;
    }

    public String getCostId() {
        return costId;
    }

    public void setCostId(String costId) {
        this.costId = costId;
    }

    public String getStoreId() {
        return storeId;
    }

    public void setStoreId(String storeId) {
        this.storeId = storeId;
    }

    public BigDecimal getStdLbRate() {
        return stdLbRate;
    }

    public void setStdLbRate(BigDecimal stdLbRate) {
        this.stdLbRate = stdLbRate;
    }

    public BigDecimal getStdFohRate() {
        return stdFohRate;
    }

    public void setStdFohRate(BigDecimal stdFohRate) {
        this.stdFohRate = stdFohRate;
    }

    public BigDecimal getStdVohRate() {
        return stdVohRate;
    }

    public void setStdVohRate(BigDecimal stdVohRate) {
        this.stdVohRate = stdVohRate;
    }

    public BigDecimal getStdOptRate() {
        return stdOptRate;
    }

    public void setStdOptRate(BigDecimal stdOptRate) {
        this.stdOptRate = stdOptRate;
    }

    public BigDecimal getStdOsRate() {
        return stdOsRate;
    }

    public void setStdOsRate(BigDecimal stdOsRate) {
        this.stdOsRate = stdOsRate;
    }

    public Character getWorptCostFlg() {
        return worptCostFlg;
    }

    public void setWorptCostFlg(Character worptCostFlg) {
        this.worptCostFlg = worptCostFlg;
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

    public Date getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(Date lastupdate) {
        this.lastupdate = lastupdate;
    }

    public String getLastupdateUserId() {
        return lastupdateUserId;
    }

    public void setLastupdateUserId(String lastupdateUserId) {
        this.lastupdateUserId = lastupdateUserId;
    }
}
