package com.solrolin.app.wabatemplate;

import com.bririren.framework.Block;

/**
 * Loads the buttons of the selected template in line order: only the first smsId criterion is
 * used, and without one no row is loaded.
 */
public class SmsTemplateButtonDBT extends SmsTemplateLineDBT {

    public SmsTemplateButtonDBT(Block block) {
        super(block);
    }
}
