/*
 * Carries a menu entry's identifiers, display flags and numeric settings between code and storage
 * as a plain bean with no behaviour. Every field is a wrapper type, so an unset column reads back
 * as null rather than a default such as false or zero. Callers must null-check before unboxing or
 * comparing. The setters store values as given, and this class ties no flag or quantity to any
 * other, so combinations are not checked here.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table RESTMENU: a dish or combo of a restaurant menu.
 */
public class Restmenu {

    /**
     * Row key; it stays null until a caller or loader sets it, so a freshly built Restmenu has no
     * identity.
     */
    private BigDecimal recKey;
    private String orgId;
    private String menuId;
    private String urlAddr;
    /**
     * Single-character flag columns. Which characters mean set is not fixed in this class, so
     * compare with equals against the codes the rest of the program uses, because == on Character
     * objects compares references, not values.
     */
    private Character statusFlg;
    private Character popularFlg;
    private Character newFlg;
    private Character recommendFlg;
    private Character discFlg;
    private Character serviceFlg;
    private Character menuType;
    private Character spicyFlg;
    private Character timingControl;
    private Character printOnReceipt;
    private Character kotType;
    /**
     * Price and quantity columns are kept as BigDecimal so decimal amounts stay exact. Compare
     * them with compareTo: equals also checks scale, so 5.0 and 5.00 are unequal under equals but
     * compareTo returns 0.
     */
    private BigDecimal listPrice;
    private BigDecimal recipeQty;
    private BigDecimal minOrderQty;
    private BigDecimal totalCourse;
    private BigDecimal stkQty;
    /**
     * Sort number as a nullable BigDecimal. Ordering code must decide where null rows go before
     * calling compareTo, which throws on a null argument.
     */
    private BigDecimal sortNum;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getMenuId() {
        return menuId;
    }

    public void setMenuId(String menuId) {
        this.menuId = menuId;
    }

    public String getUrlAddr() {
        return urlAddr;
    }

    public void setUrlAddr(String urlAddr) {
        this.urlAddr = urlAddr;
    }

    public Character getStatusFlg() {
        return statusFlg;
    }

    public void setStatusFlg(Character statusFlg) {
        this.statusFlg = statusFlg;
    }

    public Character getPopularFlg() {
        return popularFlg;
    }

    public void setPopularFlg(Character popularFlg) {
        this.popularFlg = popularFlg;
    }

    public Character getNewFlg() {
        return newFlg;
    }

    public void setNewFlg(Character newFlg) {
        this.newFlg = newFlg;
    }

    public Character getRecommendFlg() {
        return recommendFlg;
    }

    public void setRecommendFlg(Character recommendFlg) {
        this.recommendFlg = recommendFlg;
    }

    public Character getDiscFlg() {
        return discFlg;
    }

    public void setDiscFlg(Character discFlg) {
        this.discFlg = discFlg;
    }

    public Character getServiceFlg() {
        return serviceFlg;
    }

    public void setServiceFlg(Character serviceFlg) {
        this.serviceFlg = serviceFlg;
    }

    public Character getMenuType() {
        return menuType;
    }

    public void setMenuType(Character menuType) {
        this.menuType = menuType;
    }

    public Character getSpicyFlg() {
        return spicyFlg;
    }

    public void setSpicyFlg(Character spicyFlg) {
        this.spicyFlg = spicyFlg;
    }

    public Character getTimingControl() {
        return timingControl;
    }

    public void setTimingControl(Character timingControl) {
        this.timingControl = timingControl;
    }

    public Character getPrintOnReceipt() {
        return printOnReceipt;
    }

    public void setPrintOnReceipt(Character printOnReceipt) {
        this.printOnReceipt = printOnReceipt;
    }

    public Character getKotType() {
        return kotType;
    }

    public void setKotType(Character kotType) {
        this.kotType = kotType;
    }

    public BigDecimal getListPrice() {
        return listPrice;
    }

    public void setListPrice(BigDecimal listPrice) {
        this.listPrice = listPrice;
    }

    public BigDecimal getRecipeQty() {
        return recipeQty;
    }

    public void setRecipeQty(BigDecimal recipeQty) {
        this.recipeQty = recipeQty;
    }

    public BigDecimal getMinOrderQty() {
        return minOrderQty;
    }

    public void setMinOrderQty(BigDecimal minOrderQty) {
        this.minOrderQty = minOrderQty;
    }

    public BigDecimal getTotalCourse() {
        return totalCourse;
    }

    public void setTotalCourse(BigDecimal totalCourse) {
        this.totalCourse = totalCourse;
    }

    public BigDecimal getStkQty() {
        return stkQty;
    }

    public void setStkQty(BigDecimal stkQty) {
        this.stkQty = stkQty;
    }

    public BigDecimal getSortNum() {
        return sortNum;
    }

    public void setSortNum(BigDecimal sortNum) {
        this.sortNum = sortNum;
    }
}
