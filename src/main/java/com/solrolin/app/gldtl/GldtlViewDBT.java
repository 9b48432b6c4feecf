/*
 * Builds the prepared SQL of the GLDTL enquiry over GldtlView. It combines the mandatory criteria
 * stored under the GLDTL class name with the user's criteria. In generic mode the user's criteria
 * are joined by OR, otherwise by AND. The mandatory clause is always ANDed in front. Without order
 * items the rows are sorted by docDate, docId, recKey.
 */
package com.solrolin.app.gldtl;

import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Enquiry;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.solrolin.app.gldtl.bean.GldtlView;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the SQL of the GLDTL enquiry on GLDTL_VIEW from the mandatory organisation criteria of
 * GLDTL and the user's criteria.
 */
public class GldtlViewDBT extends DatabaseBufferingThread {

    @Override
    @SuppressWarnings("unchecked")
    public void setup() {
        // Defaults to false when the enquiry context holds no genericMode, which gives the AND
        // form.
        Boolean genericMode = (Boolean) super.findValueIn("genericMode", Enquiry.CONTEXT_NAME_ENQUIRY, false);
        List<CriteriaItem> mandatoryCriteriaItems = (List<CriteriaItem>) super.findValueIn("mandatoryCriteriaItems", GLDTL.class.getName(), null);
        List<Object> feedBackParameters = new ArrayList<>();
        // Built before the user's clause so that its values enter feedBackParameters first,
        // matching the order in which the two clauses are joined. A null or empty mandatory list
        // adds no clause.
        String mandatoryClause = mandatoryCriteriaItems == null || mandatoryCriteriaItems.isEmpty() ? null
                : SQLUtility.toClauseWithAnds(mandatoryCriteriaItems.toArray(new CriteriaItem[0]), feedBackParameters);
        String preloadedClause = genericMode != null && genericMode
                ? SQLUtility.toClauseWithOrs(super.getCriteriaItems(), feedBackParameters)
                : SQLUtility.toClauseWithAnds(super.getCriteriaItems(), feedBackParameters);
        super.local = false;
        // connectClausesWithAnds receives null for a missing mandatory clause.
        super.preparedStatementSQL = SQLUtility.toSQL(GldtlView.class, null,
                SQLUtility.connectClausesWithAnds(new String[]{mandatoryClause, preloadedClause}))
                + (super.getOrderItems().length == 0
                        ? SQLUtility.toOrderBy(new String[]{"docDate", "docId", "recKey"}, new boolean[0])
                        : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = feedBackParameters.toArray();
    }

    public GldtlViewDBT(Block block) {
        super(block);
    }
}
