/*
 * Plain bean carrying one resource's key, id, organisation id and description. The setters accept
 * null or any string without trimming or length checks, so any column limits must be enforced by
 * whoever fills the row.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table RESOURCEMAS.
 */
public class Resourcemas {

    private BigDecimal recKey;
    private String resourceId;
    private String orgId;
    private String description;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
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
}
