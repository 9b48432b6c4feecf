package com.solrolin.app.wabatemplate;

import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.Validation;
import com.bririren.framework.View;
import com.bririren.persistence.EntityMapper;
import com.solrolin.epbtls.framework.action.CopyMasterAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Copies the selected template with its parameters and buttons as a new active template, under
 * the new smsId and WhatsApp template id the user enters.
 */
public class WabatemplateCopyAction extends CopyMasterAction {

    private static final String PROPERTY_SMS_ID = "smsId";

    public WabatemplateCopyAction(View view, Block block) {
        super(view, block, null, null, new String[]{PROPERTY_SMS_ID}, new String[]{"whatsappTemplateId"});
    }

    /**
     * Stores the copy of the template, which must be the selected one, then copies of the lines
     * its sub-blocks show, each under the new smsId.
     */
    @Override
    public List<Validation> copy(Object row, Map<String, Object> values) {
        CompoundView view = (CompoundView) getView();
        List<Block> lineBlocks = new ArrayList<Block>();
        List<Object> lineCopies = new ArrayList<Object>();
        for (Block subBlock : getBlock().getSubBlocks()) {
            for (Object line : view.getRows(subBlock)) {
                Object lineCopy = view.duplicateRow(subBlock, line);
                EntityMapper.setValue(lineCopy, PROPERTY_SMS_ID, values.get(PROPERTY_SMS_ID));
                lineBlocks.add(subBlock);
                lineCopies.add(lineCopy);
            }
        }
        List<Validation> refusals = super.copy(row, values);
        for (int i = 0; refusals.isEmpty() && i < lineCopies.size(); i++) {
            refusals.addAll(view.storeRow(lineBlocks.get(i), lineCopies.get(i)));
        }
        return refusals;
    }
}
