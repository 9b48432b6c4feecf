/*
 * Loads the Docscanbacklog rows tied to one header record. setup() finds the first recKey
 * criterion among the block's criteria and turns its value into a masRecKey equality. Rows are
 * ordered by recKey unless order items are given.
 */
package com.solrolin.app.docscanback;

import com.bririren.beans.Docscanbacklog;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class DocscanbacklogDBT extends DatabaseBufferingThread {

    public void setup() {
        List<Object> feedBackParameters = new ArrayList<>();
        // Stays CriteriaItem.NEVER_TRUE when no recKey criterion exists. For example, a recKey
        // criterion with value 123 becomes masRecKey = 123, typed as BigDecimal, and the loop
        // stops at that first match.
        CriteriaItem ci = CriteriaItem.NEVER_TRUE;
        for (CriteriaItem criteria : super.getCriteriaItems()) {
            if (REC_KEY.equals(criteria.getFieldName())) {
                ci = new CriteriaItem(MAS_REC_KEY, BigDecimal.class);
                ci.setKeyWord("=");
                ci.setValue(criteria.getValue());
                break;
            }
        }
        super.local = false;
        // The default order is recKey with the flag true, the opposite flag to the header block's
        // default.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(Docscanbacklog.class, null, new CriteriaItem[]{
            ci
        }, feedBackParameters) + (super.getOrderItems().length == 0
                ? SQLUtility.toOrderBy(new String[]{REC_KEY}, new boolean[]{true})
                : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = feedBackParameters.toArray();
        feedBackParameters.clear();
    }

    public DocscanbacklogDBT(Block block) {
        super(block);
    }
    private static final String MAS_REC_KEY = "masRecKey";
    private static final String REC_KEY = "recKey";
}
