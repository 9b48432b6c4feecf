package com.solrolin.epbtls.module;

import com.solrolin.epbtls.internal.GeneralFunctionMenu;

/**
 * Ties the general function menu to the header module's document. The voucher views need a
 * voucher enquiry that this program does not hold, so they stay disabled.
 */
public class GeneralFunctionModule {

    public GeneralFunctionModule(GeneralFunctionMenu generalFunctionMenu, OnlineDocumentHeaderModule onlineDocumentHeaderModule) {
        generalFunctionMenu.viewAccountVoucherMenuItem.setEnabled(false);
        generalFunctionMenu.viewStockVoucherMenuItem.setEnabled(false);
    }
}
