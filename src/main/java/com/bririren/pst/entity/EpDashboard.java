package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table EP_DASHBOARD.
 */
public class EpDashboard {

    private BigDecimal recKey;
    private String userId;
    private String fromUserId;
    /**
     * Boxed Character, so null is allowed, and unboxing a null into a char throws
     * NullPointerException.
     */
    private Character dashboardType;
    private String subject;
    private String message;
    private String srcAppCode;
    private String srcOrgId;
    private String srcLocId;
    private String srcDocId;
    private String srcRecKey;
    /**
     * The four Date getters hand back the stored object itself, so mutating a returned Date alters
     * this row.
     */
    private Date createDate;
    private Date refDate;
    private Date ackDate;
    private Date popupDate;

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

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public Character getDashboardType() {
        return dashboardType;
    }

    public void setDashboardType(Character dashboardType) {
        this.dashboardType = dashboardType;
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

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

    public Date getRefDate() {
        return refDate;
    }

    public void setRefDate(Date refDate) {
        this.refDate = refDate;
    }

    public Date getAckDate() {
        return ackDate;
    }

    public void setAckDate(Date ackDate) {
        this.ackDate = ackDate;
    }

    public Date getPopupDate() {
        return popupDate;
    }

    public void setPopupDate(Date popupDate) {
        this.popupDate = popupDate;
    }

    /**
     * Only recKey counts, compared with BigDecimal.equals, which also compares scale: recKey 5 and
     * recKey 5.0 make unequal objects. The test is instanceof rather than getClass, so a subclass
     * instance can equal an EpDashboard.
     */
    @Override
    public boolean equals(Object object) {
        return object instanceof EpDashboard && recKey != null && recKey.equals(((EpDashboard) object).recKey);
    }

    /**
     * Derived from recKey alone, and 0 when it is null, so it agrees with equals. Changing recKey
     * while the object is in a HashSet or is a HashMap key leaves it filed under the old hash.
     */
    @Override
    public int hashCode() {
        return recKey == null ? 0 : recKey.hashCode();
    }
}
