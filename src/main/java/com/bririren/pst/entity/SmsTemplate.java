/*
 * Holds a message template's definition and audit columns: ids, a WhatsApp template id, type and
 * status flags, organisation, content text, and who created and last updated it and when. The
 * class keeps no rule linking fields; for example, it does not stamp lastupdate when content
 * changes. Callers that need audit values must set both lastupdate and lastupdateUserId
 * themselves.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;
import java.util.Date;

/**
 * Row of table SMS_TEMPLATE.
 */
public class SmsTemplate {

    private BigDecimal recKey;
    private String smsId;
    /**
     * An external template id kept beside smsId and templateId. Each is a free string, and this
     * class does not require any of them to be present.
     */
    private String whatsappTemplateId;
    /**
     * Single-character codes; compare with equals, because == on Character objects compares
     * references.
     */
    private Character templateType;
    private Character statusFlg;
    private String orgId;
    private String mcId;
    private String templateId;
    /**
     * Template body held as one string, with no length limit or placeholder check applied here.
     */
    private String content;
    /**
     * Audit dates are mutable java.util.Date objects returned by reference, so copy one before
     * changing it.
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

    public String getSmsId() {
        return smsId;
    }

    public void setSmsId(String smsId) {
        this.smsId = smsId;
    }

    public String getWhatsappTemplateId() {
        return whatsappTemplateId;
    }

    public void setWhatsappTemplateId(String whatsappTemplateId) {
        this.whatsappTemplateId = whatsappTemplateId;
    }

    public Character getTemplateType() {
        return templateType;
    }

    public void setTemplateType(Character templateType) {
        this.templateType = templateType;
    }

    public Character getStatusFlg() {
        return statusFlg;
    }

    public void setStatusFlg(Character statusFlg) {
        this.statusFlg = statusFlg;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getMcId() {
        return mcId;
    }

    public void setMcId(String mcId) {
        this.mcId = mcId;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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
