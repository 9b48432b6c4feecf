package com.solrolin.app.user;

import com.bririren.framework.Block;

/**
 * Loads the key log rows of the selected user: only the first userId criterion is used, and without
 * one no row is loaded.
 */
public class EpUserKeyLogDBT extends EpUserDetailDBT {

    public EpUserKeyLogDBT(Block block) {
        super(block);
    }
}
