/*
 * Holds one view row as a mutable bean whose getters return exactly what their setters stored,
 * without checks or defaults. The source fields, user fields and flag are independent: setting
 * srcRecKey does not fill srcDocId or srcLocId. The class defines no equals or hashCode, so two
 * rows with the same recKey count as different objects in collections.
 */
package com.bririren.beans;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of view DOCSCANBACK_VIEW: a document whose scan is to come back, with its source document.
 */
public class DocscanbackView {

    private BigDecimal recKey;
    private String orgId;
    private String appCode;
    private String srcDocId;
    private String srcLocId;
    /**
     * srcRecKey and recKey are separate BigDecimal keys; comparing keys by equals also compares
     * scale, so 12 and 12.0 do not match.
     */
    private BigDecimal srcRecKey;
    private String csId;
    private String userId;
    /**
     * returnFlg is a boxed Character, so null means unset, and unboxing it for a == test against a
     * char literal throws NullPointerException when it is null.
     */
    private Character returnFlg;
    /**
     * The Date is shared by reference with whoever set or read it, so mutating it elsewhere
     * changes this row.
     */
    private Date createDate;
    private String createUserId;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getSrcDocId() {
        return srcDocId;
    }

    public void setSrcDocId(String srcDocId) {
        this.srcDocId = srcDocId;
    }

    public String getSrcLocId() {
        return srcLocId;
    }

    public void setSrcLocId(String srcLocId) {
        this.srcLocId = srcLocId;
    }

    public BigDecimal getSrcRecKey() {
        return srcRecKey;
    }

    public void setSrcRecKey(BigDecimal srcRecKey) {
        this.srcRecKey = srcRecKey;
    }

    public String getCsId() {
        return csId;
    }

    public void setCsId(String csId) {
        this.csId = csId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Character getReturnFlg() {
        return returnFlg;
    }

    public void setReturnFlg(Character returnFlg) {
        this.returnFlg = returnFlg;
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
