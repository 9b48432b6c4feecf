/*
 * Builds the prepared SQL and parameters that the buffering thread runs to fetch Npoutline rows.
 * setup turns the first recKey criterion into an equality test on masRecKey, or keeps
 * CriteriaItem.NEVER_TRUE when there is none. Rows are ordered by lineNo then recKey unless the
 * block supplies its own order items.
 */
package com.solrolin.app.npout;

import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.Npoutline;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the lines of the selected payment document: those whose masRecKey is its recKey; none
 * without one.
 */
public class NpoutlineDBT extends DatabaseBufferingThread {

    @Override
    public void setup() {
        CriteriaItem masRecKeyCriteriaItem = CriteriaItem.NEVER_TRUE;
        for (CriteriaItem criteriaItem : super.getCriteriaItems()) {
            if ("recKey".equals(criteriaItem.getFieldName())) {
                // Only the first recKey criterion is copied, because the break stops the loop.
                // Later recKey items and all other criteria are not read.
                masRecKeyCriteriaItem = new CriteriaItem("masRecKey", BigDecimal.class);
                masRecKeyCriteriaItem.setKeyWord("=");
                masRecKeyCriteriaItem.setValue(criteriaItem.getValue());
                break;
            }
        }
        List<Object> feedBackParameters = new ArrayList<>();
        super.local = false;
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(Npoutline.class, null, new CriteriaItem[]{masRecKeyCriteriaItem},
                feedBackParameters)
                + (super.getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{"lineNo", "recKey"}, new boolean[0])
                        : SQLUtility.toOrderBy(super.getOrderItems()));
        // toSQLWithAnds appends the bound values to feedBackParameters while it builds the text,
        // so the array is taken only after that call.
        super.preparedStatementParameters = feedBackParameters.toArray();
    }

    public NpoutlineDBT(Block block) {
        super(block);
    }
}
