package com.solrolin.app.poscam;

import com.bririren.framework.Block;
import com.solrolin.epbtls.framework.DocumentDBT;

/**
 * Loads the campaign documents of the home org that meet the search criteria (all of them, or
 * any of them in generic mode); without an application home it loads none.
 */
public class PosMcMasDBT extends DocumentDBT {

    public PosMcMasDBT(Block block) {
        super(block, new String[]{"docId"}, new boolean[0]);
    }
}
