package com.solrolin.app.user;

import com.bririren.framework.Block;

/**
 * Loads the store links of the selected user: only the first userId criterion is used, and without
 * one no row is loaded.
 */
public class StoremasUserDBT extends EpUserDetailDBT {

    public StoremasUserDBT(Block block) {
        super(block);
    }
}
