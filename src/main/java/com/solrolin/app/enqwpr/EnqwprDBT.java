/*
 * Prepares the query behind the enquiry. setup() joins ENQWPR's mandatory clause and the user's
 * criteria with AND, collects every ? parameter in the matching order, and uses a default sort
 * unless order items were given.
 */
package com.solrolin.app.enqwpr;

import com.bririren.beans.Enqwpr;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Enquiry;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;

import java.util.ArrayList;
import java.util.List;

public class EnqwprDBT extends DatabaseBufferingThread {

    /**
     * Returns null when no ENQWPR is among the value contexts, and setup treats that the same as
     * an empty list.
     */
    private List<CriteriaItem> getMandatoryCriteriaItems() {
        ValueContext[] valueContexts = super.getValueContexts();
        for (ValueContext valueContext : valueContexts) {
            if (valueContext instanceof ENQWPR) {
                return ((ENQWPR) valueContext).getMandatoryCriteriaItems();
            }
        }
        return null;
    }
    
    @Override
    public void setup() {
        // When genericMode is true, the user's criteria are joined with OR instead of AND.
        Boolean genericMode = (Boolean) super.findValueIn("genericMode", Enquiry.CONTEXT_NAME_ENQUIRY, false);
        List<Object> feedBackParameters = new ArrayList<>();
        String mandatoryClause;
        List<CriteriaItem> mandatoryCriteriaItems = getMandatoryCriteriaItems();
        if (mandatoryCriteriaItems != null && !mandatoryCriteriaItems.isEmpty()) {
            // The mandatory parameters are collected first, so their placeholders come before the
            // user criteria's, matching the clause order used when the two are joined.
            mandatoryClause = SQLUtility.toClauseWithAnds(mandatoryCriteriaItems.toArray(new CriteriaItem[0]), feedBackParameters);
            mandatoryCriteriaItems.clear();
        } else {
            mandatoryClause = null;
        }
        String preloadedClause;
        if (genericMode != null && genericMode) {
            preloadedClause = SQLUtility.toClauseWithOrs(super.getCriteriaItems(), feedBackParameters);
        } else {
            preloadedClause = SQLUtility.toClauseWithAnds(super.getCriteriaItems(), feedBackParameters);
        }
        String combinedClause = SQLUtility.connectClausesWithAnds(new String[]{mandatoryClause, preloadedClause});
        super.local = false;
        // With no order items, the fixed sort is on docDate, docId, lineNo and lineRecKey.
        super.preparedStatementSQL = SQLUtility.toSQL(Enqwpr.class, null, combinedClause ) + (super.getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{"docDate", "docId", "lineNo", "lineRecKey"}, new boolean[]{false, true}) : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = feedBackParameters.toArray();
        feedBackParameters.clear();
    }

    public EnqwprDBT(final Block block) {
        super(block);
    }
}
