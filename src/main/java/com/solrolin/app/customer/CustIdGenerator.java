/*
 * Builds customer ids from a fixed prefix plus the current millisecond clock value, so two calls
 * within one millisecond return equal ids.
 */
package com.solrolin.app.customer;

import com.bririren.framework.ApplicationHome;

public class CustIdGenerator {

    private final ApplicationHome applicationHome;




    public String generateCustId() {
        return "_TP" + System.currentTimeMillis();
    }




    public CustIdGenerator(ApplicationHome applicationHome) {
        this.applicationHome = applicationHome;
    }

}
