package com.bririren.beans;

import java.math.BigDecimal;

/**
 * Row of view SOMAS_VIEW: a sales order as the order enquiry lists it.
 */
public class SomasView {

    private BigDecimal recKey;
    private String docId;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }
}
