/*
 * Plain bean carrying one stock item's key, id, organisation, name, unit id and five attribute
 * ids. Its string fields are nullable and unchecked.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table STKMAS.
 */
public class Stkmas {

    private BigDecimal recKey;
    private String stkId;
    private String orgId;
    private String name;
    /**
     * Unit of measure id as a raw string; nothing here maps it to another code or checks that it
     * exists.
     */
    private String uomId;
    /**
     * Five numbered attribute slots, each a separate field with its own getter and setter rather
     * than an array. Code that loops over attributes must call each accessor by name, and adding a
     * sixth slot needs a new field and a new pair of accessors.
     */
    private String stkattr1Id;
    private String stkattr2Id;
    private String stkattr3Id;
    private String stkattr4Id;
    private String stkattr5Id;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getStkId() {
        return stkId;
    }

    public void setStkId(String stkId) {
        this.stkId = stkId;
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

    public String getUomId() {
        return uomId;
    }

    public void setUomId(String uomId) {
        this.uomId = uomId;
    }

    public String getStkattr1Id() {
        return stkattr1Id;
    }

    public void setStkattr1Id(String stkattr1Id) {
        this.stkattr1Id = stkattr1Id;
    }

    public String getStkattr2Id() {
        return stkattr2Id;
    }

    public void setStkattr2Id(String stkattr2Id) {
        this.stkattr2Id = stkattr2Id;
    }

    public String getStkattr3Id() {
        return stkattr3Id;
    }

    public void setStkattr3Id(String stkattr3Id) {
        this.stkattr3Id = stkattr3Id;
    }

    public String getStkattr4Id() {
        return stkattr4Id;
    }

    public void setStkattr4Id(String stkattr4Id) {
        this.stkattr4Id = stkattr4Id;
    }

    public String getStkattr5Id() {
        return stkattr5Id;
    }

    public void setStkattr5Id(String stkattr5Id) {
        this.stkattr5Id = stkattr5Id;
    }
}
