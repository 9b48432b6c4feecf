/*
 * Plain bean that ties a group number to the menu id it belongs to and to an organisation, using
 * nullable string fields. Because groupNo is a String, sorting groups sorts text, so "10" comes
 * before "2".
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table RESTMENU_COMBOGROUP: a group of choices of a combo menu.
 */
public class RestmenuCombogroup {

    private BigDecimal recKey;
    private String refMenuId;
    private String orgId;
    private String groupNo;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getRefMenuId() {
        return refMenuId;
    }

    public void setRefMenuId(String refMenuId) {
        this.refMenuId = refMenuId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getGroupNo() {
        return groupNo;
    }

    public void setGroupNo(String groupNo) {
        this.groupNo = groupNo;
    }
}
