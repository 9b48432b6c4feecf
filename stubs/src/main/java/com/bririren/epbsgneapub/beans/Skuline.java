/*
 * Stand-in for the voucher gateway client's sale line: the stock item a voucher is used for.
 */
package com.bririren.epbsgneapub.beans;

public class Skuline {

    private String stkId;

    public String getStkId() {
        return stkId;
    }

    public void setStkId(String stkId) {
        this.stkId = stkId;
    }
}
