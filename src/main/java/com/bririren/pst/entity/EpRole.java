/*
 * Mutable bean for one EP_ROLE row with plain, unchecked accessors.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table EP_ROLE.
 */
public class EpRole {

    private BigDecimal recKey;
    /**
     * EpUserLocRole carries a roleId field too; nothing in these classes checks that one refers to
     * the other.
     */
    private String roleId;
    private String name;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
