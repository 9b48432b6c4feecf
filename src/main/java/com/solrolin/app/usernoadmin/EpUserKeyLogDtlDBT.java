package com.solrolin.app.usernoadmin;

import com.bririren.framework.Block;
import com.solrolin.app.user.EpUserKeyLogDBT;

/**
 * The key log rows of the selected user, loaded as USER loads them.
 */
public class EpUserKeyLogDtlDBT extends EpUserKeyLogDBT {

    public EpUserKeyLogDtlDBT(Block block) {
        super(block);
    }
}
