/*
 * Holds one quotation row for listing, with five independent fields and no checks.
 */
package com.bririren.beans;

import java.math.BigDecimal;

/**
 * Row of view QUOTMAS_VIEW: a quotation as the quotation picker lists it.
 */
public class QuotmasView {

    private BigDecimal recKey;
    private String locId;
    private String docId;
    private String custId;
    /**
     * statusFlg is a boxed Character that may be null; unboxing a null value, as a == test against
     * a char literal does, throws NullPointerException.
     */
    private Character statusFlg;

    public BigDecimal getRecKey() {
        return recKey;
    }

    public void setRecKey(BigDecimal recKey) {
        this.recKey = recKey;
    }

    public String getLocId() {
        return locId;
    }

    public void setLocId(String locId) {
        this.locId = locId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getCustId() {
        return custId;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public Character getStatusFlg() {
        return statusFlg;
    }

    public void setStatusFlg(Character statusFlg) {
        this.statusFlg = statusFlg;
    }
}
