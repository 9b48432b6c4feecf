/*
 * Records one action on a document as a mutable bean with no checks or derived values. The src
 * fields identify the document and are set independently, so any of them may be null or out of
 * step with the others. There is no equals or hashCode, so equality is identity.
 */
package com.bririren.beans;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table EP_DOCTRACE: an action on a document (SRC_*), by a user at a time.
 */
public class EpDoctrace {

    private BigDecimal recKey;
    private String srcAppCode;
    private String srcOrgId;
    private String srcLocId;
    private String srcDocId;
    private BigDecimal srcRecKey;
    /**
     * actionType is a boxed Character; a null value throws NullPointerException when unboxed, for
     * example in a == test against a char literal.
     */
    private Character actionType;
    private String userId;
    /**
     * actionDate is shared by reference, so mutating the returned Date alters the stored one.
     */
    private Date actionDate;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getSrcAppCode() {
        return srcAppCode;
    }

    public void setSrcAppCode(String srcAppCode) {
        this.srcAppCode = srcAppCode;
    }

    public String getSrcOrgId() {
        return srcOrgId;
    }

    public void setSrcOrgId(String srcOrgId) {
        this.srcOrgId = srcOrgId;
    }

    public String getSrcLocId() {
        return srcLocId;
    }

    public void setSrcLocId(String srcLocId) {
        this.srcLocId = srcLocId;
    }

    public String getSrcDocId() {
        return srcDocId;
    }

    public void setSrcDocId(String srcDocId) {
        this.srcDocId = srcDocId;
    }

    public BigDecimal getSrcRecKey() {
        return srcRecKey;
    }

    public void setSrcRecKey(BigDecimal srcRecKey) {
        this.srcRecKey = srcRecKey;
    }

    public Character getActionType() {
        return actionType;
    }

    public void setActionType(Character actionType) {
        this.actionType = actionType;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getActionDate() {
        return actionDate;
    }

    public void setActionDate(Date actionDate) {
        this.actionDate = actionDate;
    }
}
