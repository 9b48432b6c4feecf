package com.solrolin.epbtls.framework.action;

import com.bririren.framework.CompoundView;
import com.bririren.framework.View;
import com.bririren.persistence.lov.LOVBean;
import com.solrolin.epbtls.framework.DocumentSupport;

import java.util.Properties;

/**
 * Assigns several entries of a pick list to the selected document at once: each entry picked
 * becomes a new line of the document in the block of the line class. Only an active document
 * takes new lines.
 */
public class PbAssignAction extends AssignAction {

    /**
     * @param blockIndex the block of the documents: -1 the root
     */
    public PbAssignAction(View view, int blockIndex, Properties appConfig, Class<?> lineClass, String[] lovFieldNames, LOVBean lovBean) {
        super(view, ((CompoundView) view).getBlock(blockIndex), appConfig, lineClass, new String[0], lovFieldNames, lovBean);
    }

    @Override
    protected String checkAssignable(Object document) {
        return DocumentSupport.isActive(document) ? null
                : DocumentSupport.getDocumentName(document) + " is " + DocumentSupport.getStatusName(document, getBlock().getValueContexts())
                + ": it can not be changed";
    }

    @Override
    protected void linkToParent(Object document, Object line) {
        DocumentSupport.linkLine(document, line);
    }
}
