package com.solrolin.app.enqsakit;

import com.bririren.beans.Samaslinekit;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Enquiry;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the SQL of the ENQSAKIT enquiry from the mandatory criteria of ENQSAKIT and the user's
 * criteria.
 */
public class SamaslinekitDBT extends DatabaseBufferingThread {

    /**
     * Null when no ENQSAKIT value context is registered; no mandatory clause is added then.
     */
    private List<CriteriaItem> getMandatoryCriteriaItems() {
        for (ValueContext valueContext : super.getValueContexts()) {
            if (valueContext instanceof ENQSAKIT) {
                return ((ENQSAKIT) valueContext).getMandatoryCriteriaItems();
            }
        }
        return null;
    }

    @Override
    public void setup() {
        // Generic mode ORs the user's criteria; the mandatory clause is ANDed to them either way.
        Boolean genericMode = (Boolean) super.findValueIn("genericMode", Enquiry.CONTEXT_NAME_ENQUIRY, false);
        List<Object> feedBackParameters = new ArrayList<>();
        List<CriteriaItem> mandatoryCriteriaItems = getMandatoryCriteriaItems();
        String mandatoryClause = mandatoryCriteriaItems == null || mandatoryCriteriaItems.isEmpty() ? null
                : SQLUtility.toClauseWithAnds(mandatoryCriteriaItems.toArray(new CriteriaItem[0]), feedBackParameters);
        String preloadedClause = genericMode != null && genericMode
                ? SQLUtility.toClauseWithOrs(super.getCriteriaItems(), feedBackParameters)
                : SQLUtility.toClauseWithAnds(super.getCriteriaItems(), feedBackParameters);
        super.local = false;
        // Without an order of the user's, the latest documents come first, each in line order.
        super.preparedStatementSQL = SQLUtility.toSQL(Samaslinekit.class, null,
                SQLUtility.connectClausesWithAnds(new String[]{mandatoryClause, preloadedClause}))
                + (super.getOrderItems().length == 0
                        ? SQLUtility.toOrderBy(new String[]{"docDate", "docId", "lineNo", "lineRecKey"}, new boolean[]{false, true})
                        : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = feedBackParameters.toArray();
    }

    public SamaslinekitDBT(Block block) {
        super(block);
    }
}
