package com.solrolin.app.user;

import com.bririren.framework.Block;

/**
 * Loads the roles per location of the selected user: only the first userId criterion is used,
 * and without one no row is loaded.
 */
public class EpUserLocRoleDBT extends EpUserDetailDBT {

    public EpUserLocRoleDBT(Block block) {
        super(block);
    }
}
