/*
 * Builds a new menu ID as "_TP" followed by the current time in milliseconds.
 */
package com.solrolin.app.restmenu;

import com.bririren.framework.ApplicationHome;

public class MenuIdGenerator {
    private final ApplicationHome applicationHome;
    private static final String OK = "OK";

    public MenuIdGenerator(ApplicationHome applicationHome) {
        this.applicationHome = applicationHome;
    }

    public String generateMenuId() {          
        return "_TP" + System.currentTimeMillis();
    }
}
