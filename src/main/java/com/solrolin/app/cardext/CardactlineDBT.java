/*
 * Builds the query for the line rows of one master document: the value of the master's recKey
 * criterion becomes a masRecKey = ? condition, ordered by the user's order items or by recKey by
 * default. The SQL and its bound values are left in preparedStatementSQL and
 * preparedStatementParameters for the base thread to run.
 */
package com.solrolin.app.cardext;

import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.Cardactline;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the Cardactline rows of the selected Cardactmas document, linked through masRecKey.
 */
public class CardactlineDBT extends DatabaseBufferingThread {

    public void setup() {
        List<Object> feedBackParameters = new ArrayList<Object>();
        // Stays NEVER_TRUE unless the master's recKey criterion arrives, so no document means no
        // lines.
        CriteriaItem masCriteriaItem = CriteriaItem.NEVER_TRUE;
        // Only the first recKey criterion counts and any others are ignored. For example, recKey =
        // 1001 becomes masRecKey = 1001.
        for (CriteriaItem criteriaItem : super.getCriteriaItems()) {
            if (REC_KEY.equals(criteriaItem.getFieldName())) {
                masCriteriaItem = new CriteriaItem(MAS_REC_KEY, BigDecimal.class);
                masCriteriaItem.setKeyWord("=");
                masCriteriaItem.setValue(criteriaItem.getValue());
                break;
            }
        }
        super.local = false;
        // toSQLWithAnds appends each bound value to feedBackParameters in placeholder order.
        // toArray copies them before the list is cleared, so clearing does not empty the
        // parameters.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(Cardactline.class, null, new CriteriaItem[]{
            masCriteriaItem
        }, feedBackParameters) + (super.getOrderItems().length == 0
                ? SQLUtility.toOrderBy(new String[]{REC_KEY}, new boolean[]{})
                : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = feedBackParameters.toArray();
        feedBackParameters.clear();
    }

    public CardactlineDBT(Block block) {
        super(block);
    }
    private static final String MAS_REC_KEY = "masRecKey";
    private static final String REC_KEY = "recKey";
}
