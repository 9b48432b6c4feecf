package com.solrolin.app.ptsclrbh;

import com.bririren.framework.Block;
import com.solrolin.epbtls.framework.DocumentDBT;

/**
 * Loads the points clearing batches of the home org that meet the search criteria (all of them, or
 * any of them in generic mode); without an application home it loads none.
 */
public class PtsclrmasDBT extends DocumentDBT {

    public PtsclrmasDBT(Block block) {
        super(block, new String[]{"docId"}, new boolean[0]);
    }
}
