/*
 * Describes one selectable item inside a combo group. It points at both the parent menu id and the
 * group number, and carries its own menu id, add-on price, ratio and sort position. The fields are
 * nullable and unchecked, so a row can carry a groupNo that matches no group, and any such
 * consistency is left to callers.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table RESTMENU_COMBOITEM: a choice in a group of a combo menu.
 */
public class RestmenuComboitem {

    private BigDecimal recKey;
    private String refMenuId;
    private String orgId;
    private String groupNo;
    private String menuId;
    private Character fixedItem;
    /**
     * Amounts are exact BigDecimal values. With a null add-on price, arithmetic such as
     * total.add(addonPrice) throws a NullPointerException, so callers must treat null explicitly.
     */
    private BigDecimal addonPrice;
    private BigDecimal uomRatio;
    /**
     * Sort number as BigDecimal; compare with compareTo, because equals treats 1 and 1.0 as
     * different values.
     */
    private BigDecimal sortNum;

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

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public Character getFixedItem() {
        return fixedItem;
    }

    public void setFixedItem(Character fixedItem) {
        this.fixedItem = fixedItem;
    }

    public BigDecimal getAddonPrice() {
        return addonPrice;
    }

    public void setAddonPrice(BigDecimal addonPrice) {
        this.addonPrice = addonPrice;
    }

    public BigDecimal getUomRatio() {
        return uomRatio;
    }

    public void setUomRatio(BigDecimal uomRatio) {
        this.uomRatio = uomRatio;
    }

    public BigDecimal getSortNum() {
        return sortNum;
    }

    public void setSortNum(BigDecimal sortNum) {
        this.sortNum = sortNum;
    }
}
