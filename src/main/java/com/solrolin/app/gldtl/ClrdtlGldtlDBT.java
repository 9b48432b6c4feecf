/*
 * Builds the prepared SQL for the clearing rows of one ledger line. setup takes the block's first
 * criterion named recKey, recasts it as an equality on gldtlRecKey, and otherwise keeps NEVER_TRUE
 * so that no row matches. The block's order items override the default order of clrDate then
 * recKey.
 */
package com.solrolin.app.gldtl;

import com.bririren.beans.ClrdtlGldtl;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the clearings of the selected general ledger line: the rows whose GLDTL_REC_KEY is the
 * line's recKey; none without one.
 */
public class ClrdtlGldtlDBT extends DatabaseBufferingThread {

    @Override
    public void setup() {
        // This stays in place when no recKey criterion is passed, so the query returns no rows
        // instead of every clearing.
        CriteriaItem gldtlRecKeyCriteriaItem = CriteriaItem.NEVER_TRUE;
        for (CriteriaItem criteriaItem : super.getCriteriaItems()) {
            if ("recKey".equals(criteriaItem.getFieldName())) {
                gldtlRecKeyCriteriaItem = new CriteriaItem("gldtlRecKey", BigDecimal.class);
                gldtlRecKeyCriteriaItem.setKeyWord("=");
                gldtlRecKeyCriteriaItem.setValue(criteriaItem.getValue());
                // Only the first recKey criterion is used. Any later one is ignored.
                break;
            }
        }
        List<Object> feedBackParameters = new ArrayList<>();
        super.local = false;
        // toSQLWithAnds fills feedBackParameters with the value for the placeholder. These become
        // the statement parameters below.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(ClrdtlGldtl.class, null, new CriteriaItem[]{gldtlRecKeyCriteriaItem},
                feedBackParameters)
                + (super.getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{"clrDate", "recKey"}, new boolean[0])
                        : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = feedBackParameters.toArray();
    }

    public ClrdtlGldtlDBT(Block block) {
        super(block);
    }
}
