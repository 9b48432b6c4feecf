package com.solrolin.app.ptsclrbh;

import com.bririren.framework.Block;
import com.solrolin.epbtls.framework.DocumentLineDBT;

/**
 * Loads the Ptsclrline lines of one points clearing batch: those whose masRecKey is the document's
 * recKey; without a recKey criterion none.
 */
public class PtsclrlineDBT extends DocumentLineDBT {

    public PtsclrlineDBT(Block block) {
        super(block);
    }
}
