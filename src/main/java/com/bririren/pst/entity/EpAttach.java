/*
 * Holds one row of EP_ATTACH as a mutable bean of twenty fields with plain getters and setters and
 * no validation or automatic values. The src* fields, the reference ids and the file and audit
 * fields are all independent, so setting one never fills or clears another. With no equals or
 * hashCode, attachments compare by identity.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table EP_ATTACH.
 */
public class EpAttach {

    /**
     * recKey is nullable, and numbers with different scales are unequal under BigDecimal.equals.
     */
    private BigDecimal recKey;
    private String srcAppCode;
    private String srcOrgId;
    private String srcLocId;
    private String srcDocId;
    /**
     * srcRecKey is a BigDecimal here but a String in EpAlert. Comparing them needs a conversion,
     * and scale matters: 4 and 4.00 differ.
     */
    private BigDecimal srcRecKey;
    /**
     * doctypeId, stkId, projId, wfId, taskId and accId are free strings. Nothing here requires any
     * of them to be set or resolves them to other rows.
     */
    private String doctypeId;
    private String stkId;
    private String projId;
    private String wfId;
    private String taskId;
    private String accId;
    private String accName;
    /**
     * fileId and fileName are not checked against each other or against any stored file.
     */
    private String fileId;
    private String fileName;
    private String name;
    /**
     * createDate and lastupdate are never stamped automatically; they hold only what a setter
     * passed in. Both are mutable Date objects shared by reference with callers.
     */
    private Date createDate;
    /**
     * createUserId and lastupdateUserId are plain strings, not updated when other fields change.
     */
    private String createUserId;
    private Date lastupdate;
    private String lastupdateUserId;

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

    public String getDoctypeId() {
        return doctypeId;
    }

    public void setDoctypeId(String doctypeId) {
        this.doctypeId = doctypeId;
    }

    public String getStkId() {
        return stkId;
    }

    public void setStkId(String stkId) {
        this.stkId = stkId;
    }

    public String getProjId() {
        return projId;
    }

    public void setProjId(String projId) {
        this.projId = projId;
    }

    public String getWfId() {
        return wfId;
    }

    public void setWfId(String wfId) {
        this.wfId = wfId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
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
