package com.bririren.pst.entity;

/**
 * Row of table SIP_MATCH_UOM: the customer's code of a unit of measure.
 */
public class SipMatchUom {

    private String refUomId;

    public String getRefUomId() {
        return refUomId;
    }

    public void setRefUomId(String refUomId) {
        this.refUomId = refUomId;
    }
}
