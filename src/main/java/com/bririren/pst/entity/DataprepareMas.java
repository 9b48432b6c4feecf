/*
 * Holds one scheduled job's settings as a JavaBean with bound properties. Each setter records the
 * old value, stores the new one, then reports the change through one shared PropertyChangeSupport.
 * Listeners registered through the add and remove methods receive those events on the thread that
 * called the setter, before the setter returns. Getters have no side effects, so reading a value
 * never notifies anyone.
 */
package com.bririren.pst.entity;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table DATAPREPARE_MAS: a scheduled data preparation job. The form binds one instance
 * and reloads it, so every setter tells the listeners of the change.
 */
public class DataprepareMas {

    /**
     * Created with this bean as the event source, so every PropertyChangeEvent reports this
     * instance. The field is final, so the listener registry lasts for the bean's whole life and
     * is never replaced.
     */
    private final transient PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private BigDecimal recKey;
    private String orgId;
    private String locId;
    private String userId;
    private String appCode;
    private String docId;
    private Date docDate;
    private Date dueDate;
    private String description;
    private Character statusFlg;
    private Character purgeFlg;
    private Character schType;
    private Character schMode;
    private Date schDate;
    private Date nextSchDate;
    private String schHour;
    private String schMin;
    private BigDecimal jobNo;
    private Date actionDate;
    private Date finishDate;
    private String qWhere;
    private String qOrderby;
    private String remark;
    private Date createDate;
    private String createUserId;
    private Date lastupdate;
    private String lastupdateUserId;
    private String timeStamp;

    /**
     * The same listener added twice is notified twice per change, and a null listener is ignored
     * without an exception.
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Removes one registration of the listener, so a listener added twice must be removed twice to
     * stop all notifications.
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        // The old value is read before the assignment so the event can carry both values. The
        // event fires after the assignment, so a listener that calls getRecKey already sees the
        // new value.
        BigDecimal oldRecKey = this.recKey;
        this.recKey = recKey;
        // PropertyChangeSupport skips the event when old and new values are equal and non-null,
        // but fires when both are null. Because BigDecimal equality counts scale, changing recKey
        // from 3 to 3.0 still fires an event.
        changeSupport.firePropertyChange("recKey", oldRecKey, recKey);
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        String oldOrgId = this.orgId;
        this.orgId = orgId;
        // Each String setter follows this pattern: setting orgId to an equal string fires nothing,
        // while changing null to "A" or "A" to null fires one event.
        changeSupport.firePropertyChange("orgId", oldOrgId, orgId);
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        String oldLocId = this.locId;
        this.locId = locId;
        changeSupport.firePropertyChange("locId", oldLocId, locId);
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        String oldUserId = this.userId;
        this.userId = userId;
        changeSupport.firePropertyChange("userId", oldUserId, userId);
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        String oldAppCode = this.appCode;
        this.appCode = appCode;
        changeSupport.firePropertyChange("appCode", oldAppCode, appCode);
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        String oldDocId = this.docId;
        this.docId = docId;
        changeSupport.firePropertyChange("docId", oldDocId, docId);
    }

    public Date getDocDate() {
        return docDate;
    }

    public void setDocDate(Date docDate) {
        Date oldDocDate = this.docDate;
        // Date equality compares the time value, so passing a different Date object for the same
        // instant fires no event, yet the stored reference still becomes the new object.
        this.docDate = docDate;
        changeSupport.firePropertyChange("docDate", oldDocDate, docDate);
    }

    public Date getDueDate() {
        return dueDate;
    }

    public void setDueDate(Date dueDate) {
        Date oldDueDate = this.dueDate;
        this.dueDate = dueDate;
        changeSupport.firePropertyChange("dueDate", oldDueDate, dueDate);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        String oldDescription = this.description;
        this.description = description;
        changeSupport.firePropertyChange("description", oldDescription, description);
    }

    public Character getStatusFlg() {
        return statusFlg;
    }

    public void setStatusFlg(Character statusFlg) {
        Character oldStatusFlg = this.statusFlg;
        this.statusFlg = statusFlg;
        // Listeners learn of a flag change only through this event; no other field is updated when
        // statusFlg changes.
        changeSupport.firePropertyChange("statusFlg", oldStatusFlg, statusFlg);
    }

    public Character getPurgeFlg() {
        return purgeFlg;
    }

    public void setPurgeFlg(Character purgeFlg) {
        Character oldPurgeFlg = this.purgeFlg;
        this.purgeFlg = purgeFlg;
        changeSupport.firePropertyChange("purgeFlg", oldPurgeFlg, purgeFlg);
    }

    public Character getSchType() {
        return schType;
    }

    public void setSchType(Character schType) {
        Character oldSchType = this.schType;
        this.schType = schType;
        changeSupport.firePropertyChange("schType", oldSchType, schType);
    }

    public Character getSchMode() {
        return schMode;
    }

    public void setSchMode(Character schMode) {
        Character oldSchMode = this.schMode;
        this.schMode = schMode;
        changeSupport.firePropertyChange("schMode", oldSchMode, schMode);
    }

    public Date getSchDate() {
        return schDate;
    }

    public void setSchDate(Date schDate) {
        Date oldSchDate = this.schDate;
        // schDate, nextSchDate, schHour and schMin are set independently, and no setter derives
        // nextSchDate from the others, so each change produces its own separate event.
        this.schDate = schDate;
        changeSupport.firePropertyChange("schDate", oldSchDate, schDate);
    }

    public Date getNextSchDate() {
        return nextSchDate;
    }

    public void setNextSchDate(Date nextSchDate) {
        Date oldNextSchDate = this.nextSchDate;
        this.nextSchDate = nextSchDate;
        changeSupport.firePropertyChange("nextSchDate", oldNextSchDate, nextSchDate);
    }

    public String getSchHour() {
        return schHour;
    }

    public void setSchHour(String schHour) {
        String oldSchHour = this.schHour;
        this.schHour = schHour;
        changeSupport.firePropertyChange("schHour", oldSchHour, schHour);
    }

    public String getSchMin() {
        return schMin;
    }

    public void setSchMin(String schMin) {
        String oldSchMin = this.schMin;
        this.schMin = schMin;
        changeSupport.firePropertyChange("schMin", oldSchMin, schMin);
    }

    public BigDecimal getJobNo() {
        return jobNo;
    }

    public void setJobNo(BigDecimal jobNo) {
        BigDecimal oldJobNo = this.jobNo;
        this.jobNo = jobNo;
        // A listener that calls another setter inside its handler triggers a nested event before
        // this setter returns.
        changeSupport.firePropertyChange("jobNo", oldJobNo, jobNo);
    }

    public Date getActionDate() {
        return actionDate;
    }

    public void setActionDate(Date actionDate) {
        Date oldActionDate = this.actionDate;
        this.actionDate = actionDate;
        changeSupport.firePropertyChange("actionDate", oldActionDate, actionDate);
    }

    public Date getFinishDate() {
        return finishDate;
    }

    public void setFinishDate(Date finishDate) {
        Date oldFinishDate = this.finishDate;
        this.finishDate = finishDate;
        changeSupport.firePropertyChange("finishDate", oldFinishDate, finishDate);
    }

    public String getQWhere() {
        return qWhere;
    }

    public void setQWhere(String qWhere) {
        String oldQWhere = this.qWhere;
        this.qWhere = qWhere;
        // The event name is "QWhere" with a capital Q. The bean introspector keeps both leading
        // capitals from the getter name getQWhere, so this string matches the property name found
        // by introspection, not the field name qWhere.
        changeSupport.firePropertyChange("QWhere", oldQWhere, qWhere);
    }

    public String getQOrderby() {
        return qOrderby;
    }

    public void setQOrderby(String qOrderby) {
        String oldQOrderby = this.qOrderby;
        this.qOrderby = qOrderby;
        // Named the same way as QWhere: listeners that filter by name must use "QOrderby", because
        // a filter on "qOrderby" would never match.
        changeSupport.firePropertyChange("QOrderby", oldQOrderby, qOrderby);
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        String oldRemark = this.remark;
        this.remark = remark;
        changeSupport.firePropertyChange("remark", oldRemark, remark);
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        Date oldCreateDate = this.createDate;
        this.createDate = createDate;
        // The audit setters fire events like the others, and nothing stamps createDate or
        // lastupdate automatically, so they change only when a caller sets them.
        changeSupport.firePropertyChange("createDate", oldCreateDate, createDate);
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        String oldCreateUserId = this.createUserId;
        this.createUserId = createUserId;
        changeSupport.firePropertyChange("createUserId", oldCreateUserId, createUserId);
    }

    public Date getLastupdate() {
        return lastupdate;
    }

    public void setLastupdate(Date lastupdate) {
        Date oldLastupdate = this.lastupdate;
        this.lastupdate = lastupdate;
        changeSupport.firePropertyChange("lastupdate", oldLastupdate, lastupdate);
    }

    public String getLastupdateUserId() {
        return lastupdateUserId;
    }

    public void setLastupdateUserId(String lastupdateUserId) {
        String oldLastupdateUserId = this.lastupdateUserId;
        this.lastupdateUserId = lastupdateUserId;
        changeSupport.firePropertyChange("lastupdateUserId", oldLastupdateUserId, lastupdateUserId);
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        String oldTimeStamp = this.timeStamp;
        this.timeStamp = timeStamp;
        // timeStamp is a plain String here, so any textual difference, even in case or spacing,
        // counts as a change and fires an event.
        changeSupport.firePropertyChange("timeStamp", oldTimeStamp, timeStamp);
    }
}
