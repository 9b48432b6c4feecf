package com.solrolin.app.user;

import com.bririren.framework.Block;

/**
 * Loads the stores of the selected user: only the first userId criterion is used, and without
 * one no row is loaded.
 */
public class EpUserStoreDBT extends EpUserDetailDBT {

    public EpUserStoreDBT(Block block) {
        super(block);
    }
}
