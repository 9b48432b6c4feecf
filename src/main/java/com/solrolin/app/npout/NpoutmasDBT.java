package com.solrolin.app.npout;

import com.bririren.framework.Block;
import com.solrolin.epbtls.framework.DocumentDBT;

/**
 * Loads the payment documents of the home org that meet the user's criteria.
 */
public class NpoutmasDBT extends DocumentDBT {

    public NpoutmasDBT(Block block) {
        super(block, new String[]{"docDate", "docId"}, new boolean[]{false, true});
    }
}
