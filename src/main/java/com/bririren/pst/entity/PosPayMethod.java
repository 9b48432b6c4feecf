/*
 * Mutable bean of seven private fields with pass-through getters and setters; nothing is validated
 * or defaulted, so a new instance holds only nulls.
 */
package com.bririren.pst.entity;

import java.math.BigDecimal;

/**
 * Row of table POS_PAY_METHOD: a payment method of the POS.
 */
public class PosPayMethod {

    private BigDecimal recKey;
    private String pmId;
    private String orgId;
    /**
     * statusFlg, ppcardFlg and cashboxFlg are Character wrappers that accept any char or null;
     * this class gives no meaning to their values, and unboxing a null one to char throws
     * NullPointerException.
     */
    private Character statusFlg;
    /**
     * remark is stored as given, with no trimming or length check.
     */
    private String remark;
    private Character ppcardFlg;
    private Character cashboxFlg;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getPmId() {
        return pmId;
    }

    public void setPmId(String pmId) {
        this.pmId = pmId;
    }

    public String getOrgId() {
        return orgId;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public Character getStatusFlg() {
        return statusFlg;
    }

    public void setStatusFlg(Character statusFlg) {
        this.statusFlg = statusFlg;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public Character getPpcardFlg() {
        return ppcardFlg;
    }

    public void setPpcardFlg(Character ppcardFlg) {
        this.ppcardFlg = ppcardFlg;
    }

    public Character getCashboxFlg() {
        return cashboxFlg;
    }

    public void setCashboxFlg(Character cashboxFlg) {
        this.cashboxFlg = cashboxFlg;
    }
}
