package com.solrolin.app.poscam;

import com.bririren.framework.Block;
import com.solrolin.epbtls.framework.DocumentLineDBT;

/**
 * Loads the PosMcScopeVip lines of one campaign document: those whose masRecKey is the document's
 * recKey; without a recKey criterion none.
 */
public class PosMcScopeVipDBT extends DocumentLineDBT {

    public PosMcScopeVipDBT(Block block) {
        super(block);
    }
}
