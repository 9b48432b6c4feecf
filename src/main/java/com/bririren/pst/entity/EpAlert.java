/*
 * Holds one row of EP_ALERT as a mutable bean with plain accessors. Unlike the other row classes,
 * it defines equality by recKey alone, so alerts with the same key match in sets and maps whatever
 * their other fields hold.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table EP_ALERT.
 */
public class EpAlert {

    private BigDecimal recKey;
    private String userId;
    /**
     * siteNum is a boxed Integer, so it is null when unset. Unboxing a null into an int throws
     * NullPointerException.
     */
    private Integer siteNum;
    private String subject;
    private String message;
    private String srcAppCode;
    private String srcOrgId;
    private String srcLocId;
    private String srcDocId;
    /**
     * srcRecKey is a String here but a BigDecimal in EpAttach, so matching the two takes an
     * explicit conversion.
     */
    private String srcRecKey;
    /**
     * Both dates are mutable Date objects handed through by reference. No order between alterDate
     * and ackDate is enforced.
     */
    private Date alterDate;
    private Date ackDate;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Integer getSiteNum() {
        return siteNum;
    }

    public void setSiteNum(Integer siteNum) {
        this.siteNum = siteNum;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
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

    public String getSrcRecKey() {
        return srcRecKey;
    }

    public void setSrcRecKey(String srcRecKey) {
        this.srcRecKey = srcRecKey;
    }

    public Date getAlterDate() {
        return alterDate;
    }

    public void setAlterDate(Date alterDate) {
        this.alterDate = alterDate;
    }

    public Date getAckDate() {
        return ackDate;
    }

    public void setAckDate(Date ackDate) {
        this.ackDate = ackDate;
    }

    @Override
    public boolean equals(Object object) {
        // Two alerts are equal only when both recKeys are non-null and BigDecimal.equals holds,
        // which also compares scale: keys 10 and 10.0 differ. With a null recKey, this returns
        // false for every argument.
        return object instanceof EpAlert && recKey != null && recKey.equals(((EpAlert) object).recKey);
    }

    @Override
    public int hashCode() {
        // Returns 0 for a null key, otherwise the BigDecimal hash, which matches equals because
        // equal BigDecimals share scale and hash.
        return recKey == null ? 0 : recKey.hashCode();
    }
}
