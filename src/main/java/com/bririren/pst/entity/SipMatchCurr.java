package com.bririren.pst.entity;

/**
 * Row of table SIP_MATCH_CURR: the customer's code of a currency.
 */
public class SipMatchCurr {

    private String refCurrId;

    public String getRefCurrId() {
        return refCurrId;
    }

    public void setRefCurrId(String refCurrId) {
        this.refCurrId = refCurrId;
    }
}
