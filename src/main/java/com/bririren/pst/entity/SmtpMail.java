/*
 * Plain bean carrying a mail template's key, template id, organisation id and name. No field is
 * required or validated here, so a row with a null templateId can be built and passed on.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table SMTP_MAIL.
 */
public class SmtpMail {

    private BigDecimal recKey;
    private String templateId;
    private String orgId;
    private String name;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
