package com.solrolin.app.wabatemplate;

import com.bririren.framework.Block;

/**
 * Loads the parameters of the selected template in line order: only the first smsId criterion is
 * used, and without one no row is loaded.
 */
public class SmsTemplateParamDBT extends SmsTemplateLineDBT {

    public SmsTemplateParamDBT(Block block) {
        super(block);
    }
}
