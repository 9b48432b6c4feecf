/*
 * Builds the prepared SQL and parameters that load DocscanbackView rows for the header block.
 * setup() joins an optional mandatory clause, taken from the DOCSCANBACK value context, with a
 * clause built from the block's own criteria. Those criteria are ORed or ANDed depending on the
 * enquiry's genericMode flag, and the rows are ordered by the given order items or by recKey. The
 * parameters gathered while building both clauses are stored with the SQL.
 */
package com.solrolin.app.docscanback;

import com.bririren.beans.DocscanbackView;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Enquiry;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;

import java.util.ArrayList;
import java.util.List;

public class DocscanbackDBT extends DatabaseBufferingThread {

    public void setup() {
        // genericMode comes from the enquiry context and defaults to FALSE. When it is true, the
        // criteria are joined with OR so that one match is enough; otherwise every criterion must
        // match.
        Boolean genericMode = (Boolean) super.findValueIn("genericMode", Enquiry.CONTEXT_NAME_ENQUIRY, Boolean.FALSE);
        List<Object> feedBackParameters = new ArrayList<>();
        List<CriteriaItem> mandatoryCriteriaItems = getMandatoryCriteriaItems();
        String mandatoryClause;
        // A null list (no DOCSCANBACK context) and an empty list both leave mandatoryClause null.
        // Since DOCSCANBACK returns a new empty list, the empty case is the one taken with it.
        if (mandatoryCriteriaItems != null && !mandatoryCriteriaItems.isEmpty()) {
            // consume the mandatory criteria items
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
        String wholeClause = SQLUtility.connectClausesWithAnds(new String[]{
            mandatoryClause, preloadedClause
        });
        super.local = false;
        // Without order items, the rows are ordered by recKey with the flag false. The parameter
        // list filled by both clause builders is copied into an array before it is cleared.
        super.preparedStatementSQL = SQLUtility.toSQL(DocscanbackView.class, null, wholeClause) + (super.getOrderItems().length == 0
                ? SQLUtility.toOrderBy(new String[]{REC_KEY}, new boolean[]{false})
                : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = feedBackParameters.toArray();
        feedBackParameters.clear();
    }

    /**
     * Returns the list from the first DOCSCANBACK among the value contexts, or null when none is
     * present.
     */
    private List<CriteriaItem> getMandatoryCriteriaItems() {
        ValueContext[] valueContexts = super.getValueContexts();
        for (ValueContext valueContext : valueContexts) {
            if (valueContext instanceof DOCSCANBACK) {
                return ((DOCSCANBACK) valueContext).getMandatoryCriteriaItems();
            }
        } // end of for
        return null;
    }

    public DocscanbackDBT(Block block) {
        super(block);
    }
    private static final String REC_KEY = "recKey";
}
