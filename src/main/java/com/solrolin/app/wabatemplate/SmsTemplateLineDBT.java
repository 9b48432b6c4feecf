/*
 * Builds, in setup, the prepared statement the buffering thread runs for the parameter and button
 * blocks, whose classes add nothing to it. The first smsId criterion becomes the only WHERE
 * condition, and the block's own order replaces the default lineNo order when it has one.
 */
package com.solrolin.app.wabatemplate;

import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Master;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the lines (parameters or buttons) of the selected template in line order: only the first
 * smsId criterion is used, and without one no row is loaded.
 */
public class SmsTemplateLineDBT extends DatabaseBufferingThread {

    private static final String PROPERTY_SMS_ID = "smsId";
    private static final String PROPERTY_LINE_NO = "lineNo";

    public SmsTemplateLineDBT(Block block) {
        super(block);
    }

    @Override
    public void setup() {
        // With no smsId criterion NEVER_TRUE is kept, so the query matches no row.
        CriteriaItem smsIdCriteriaItem = CriteriaItem.NEVER_TRUE;
        for (CriteriaItem criteriaItem : super.getCriteriaItems()) {
            if (PROPERTY_SMS_ID.equals(criteriaItem.getFieldName())) {
                smsIdCriteriaItem = criteriaItem;
                break;
            }
        }
        List<Object> parameters = new ArrayList<Object>();
        // toSQLWithAnds adds the bound values to parameters, so the array is taken only after this
        // call.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(super.getEffectiveTemplateClass(), null, new CriteriaItem[]{smsIdCriteriaItem},
                parameters) + (super.getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{PROPERTY_LINE_NO}, new boolean[0])
                : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = parameters.toArray();
        super.local = Master.isLocalQuery();
    }
}
