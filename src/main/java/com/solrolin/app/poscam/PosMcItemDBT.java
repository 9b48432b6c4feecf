package com.solrolin.app.poscam;

import com.bririren.framework.Block;
import com.solrolin.epbtls.framework.DocumentLineDBT;

/**
 * Loads the PosMcItem lines of one campaign document: those whose masRecKey is the document's
 * recKey; without a recKey criterion none.
 */
public class PosMcItemDBT extends DocumentLineDBT {

    public PosMcItemDBT(Block block) {
        super(block);
    }
}
