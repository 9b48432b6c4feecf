/*
 * Plain bean holding one row of ACCMAS, with a getter and a setter for each column and no other
 * logic.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table ACCMAS.
 */
public class Accmas {

    private String accId;
    /**
     * orgId is the property name PQTransformSupport reads from a row for its org-bound lookups.
     */
    private String orgId;
    private String accName;
    /**
     * accType is a single-character code whose text SystemConstantMarks.Accmas_AccType shows from
     * the ACCMAS constants.
     */
    private Character accType;
    /**
     * The flag fields from openAccFlg to budgetFlg are single-character codes; SystemConstantMarks
     * has one shared "*" transform for each of them.
     */
    private Character openAccFlg;
    private Character deptFlg;
    private Character empFlg;
    private Character projFlg;
    private Character mainBankFlg;
    private Character subBankFlg;
    private Character budgetFlg;
    private String glaccgroupId;
    private String cat1Id;
    private String cat2Id;
    private String cat3Id;
    /**
     * recKey is the property UniqueDatabaseValidator reads so that the row's own record is left
     * out of its duplicate count; when it is null, that validator compares against all rows.
     */
    private BigDecimal recKey;

    public String getAccId() {
        return accId;
    }

    public void setAccId(String accId) {
        this.accId = accId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    /**
     * A boxed Character, so it may be null; SystemConstantTransformSupport then returns null
     * without a lookup.
     */
    public Character getAccType() {
        return accType;
    }

    public void setAccType(Character accType) {
        this.accType = accType;
    }

    public Character getOpenAccFlg() {
        return openAccFlg;
    }

    public void setOpenAccFlg(Character openAccFlg) {
        this.openAccFlg = openAccFlg;
    }

    public Character getDeptFlg() {
        return deptFlg;
    }

    public void setDeptFlg(Character deptFlg) {
        this.deptFlg = deptFlg;
    }

    public Character getEmpFlg() {
        return empFlg;
    }

    public void setEmpFlg(Character empFlg) {
        this.empFlg = empFlg;
    }

    public Character getProjFlg() {
        return projFlg;
    }

    public void setProjFlg(Character projFlg) {
        this.projFlg = projFlg;
    }

    public Character getMainBankFlg() {
        return mainBankFlg;
    }

    public void setMainBankFlg(Character mainBankFlg) {
        this.mainBankFlg = mainBankFlg;
    }

    public Character getSubBankFlg() {
        return subBankFlg;
    }

    public void setSubBankFlg(Character subBankFlg) {
        this.subBankFlg = subBankFlg;
    }

    public Character getBudgetFlg() {
        return budgetFlg;
    }

    public void setBudgetFlg(Character budgetFlg) {
        this.budgetFlg = budgetFlg;
    }

    public String getGlaccgroupId() {
        return glaccgroupId;
    }

    public void setGlaccgroupId(String glaccgroupId) {
        this.glaccgroupId = glaccgroupId;
    }

    public String getCat1Id() {
        return cat1Id;
    }

    public void setCat1Id(String cat1Id) {
        this.cat1Id = cat1Id;
    }

    public String getCat2Id() {
        return cat2Id;
    }

    public void setCat2Id(String cat2Id) {
        this.cat2Id = cat2Id;
    }

    public String getCat3Id() {
        return cat3Id;
    }

    public void setCat3Id(String cat3Id) {
        this.cat3Id = cat3Id;
    }

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }
}
