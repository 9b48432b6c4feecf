package com.solrolin.app.shsys;

import com.solrolin.app.shtest.SHTEST;

/**
 * A system application (SYS_FLG Y) for the shell tests.
 */
public class SHSYS extends SHTEST {

    public SHSYS() {
        super("SHSYS");
    }
}
