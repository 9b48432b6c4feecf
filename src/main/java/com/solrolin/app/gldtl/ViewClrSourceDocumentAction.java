package com.solrolin.app.gldtl;

import com.bririren.framework.Block;
import com.bririren.framework.View;
import com.solrolin.epbtls.framework.action.ViewSourceAction;

/**
 * Opens the document that cleared the selected clearing row: the application of its clrSrcCode
 * on its clrSrcRecKey.
 */
public class ViewClrSourceDocumentAction extends ViewSourceAction {

    public ViewClrSourceDocumentAction(View view, Block block) {
        super(view, block, MODE_FIELDS, "clrSrcCode", "clrSrcRecKey", "clrSrcLocId", "View Clearing Document");
    }
}
