package com.solrolin.epbtls.framework.action;

import com.bririren.framework.ApplicationPool;
import com.bririren.framework.Block;
import com.bririren.framework.SingleSelectAction;
import com.bririren.framework.View;
import com.bririren.persistence.EntityMapper;
import com.solrolin.epbtls.framework.OpenDocumentActionValueContext;

import java.math.BigDecimal;

import javax.swing.Action;

/**
 * Splits a document line: opens the document of the selected row (the application of its
 * appCode, on its masRecKey) for editing, where the line is split.
 */
public class SplitLineAction extends SingleSelectAction {

    public SplitLineAction(View view, Block block) {
        super(view, block);
        putValue(Action.NAME, "Split Line");
    }

    @Override
    public boolean furtherCheckEnabled(Object bean) {
        return EntityMapper.getValue(bean, "appCode") != null && EntityMapper.getValue(bean, "masRecKey") != null;
    }

    @Override
    public void act(Object beanCopyToActOn) {
        String appCode = EntityMapper.getValue(beanCopyToActOn, "appCode").toString();
        BigDecimal masRecKey = new BigDecimal(EntityMapper.getValue(beanCopyToActOn, "masRecKey").toString());
        ApplicationPool.getInstance().openApplication(appCode, getApplicationHome(), new OpenDocumentActionValueContext(appCode, masRecKey, true));
    }
}
