package com.solrolin.app.user;

import com.bririren.framework.Block;

/**
 * Loads the locations of the selected user: only the first userId criterion is used, and without
 * one no row is loaded.
 */
public class EpUserLocDBT extends EpUserDetailDBT {

    public EpUserLocDBT(Block block) {
        super(block);
    }
}
