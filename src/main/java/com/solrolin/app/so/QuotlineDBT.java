/*
 * Prepares the query that loads the Quotline rows of one master record. setup copies the value of
 * the caller's recKey criterion into a masRecKey equality filter, then stores the resulting SQL,
 * its ordering and its bind values in the inherited fields of DatabaseBufferingThread.
 */
package com.solrolin.app.so;

import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.Quotline;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class QuotlineDBT extends DatabaseBufferingThread {

    private static final Log LOG = LogFactory.getLog(QuotlineDBT.class);
    private static final String REC_KEY = "recKey";
    private static final String MAS_REC_KEY = "masRecKey";
    private static final String LINE_NO = "lineNo";

    /**
     * Creates a new instance of QuotlineDBT
     */
    public QuotlineDBT(Block blockAnnotation) {
        super(blockAnnotation);
    }

    /**
     * Without any recKey criteria item the filter remains CriteriaItem.NEVER_TRUE; with several,
     * the loop stops at the first one.
     */
    public void setup() {
        List<Object> feedBackParameters = new ArrayList();
        CriteriaItem masRecKeyCriteriaItem = CriteriaItem.NEVER_TRUE;
        for (CriteriaItem criteriaItem : getCriteriaItems()) {
            if (REC_KEY.equals(criteriaItem.getFieldName())) {
                masRecKeyCriteriaItem = new CriteriaItem(MAS_REC_KEY,
                        BigDecimal.class);
                masRecKeyCriteriaItem.setKeyWord("=");
                masRecKeyCriteriaItem.setValue(criteriaItem.getValue());
                break;
            }
        }
        super.local = false;
        // The default order is lineNo; any order items from the caller take its place rather than
        // being added to it.
        super.preparedStatementSQL =
                SQLUtility.toSQLWithAnds(Quotline.class, null,
                new CriteriaItem[]{masRecKeyCriteriaItem}, feedBackParameters)
                + (getOrderItems().length == 0
                ? SQLUtility.toOrderBy(
                new String[]{LINE_NO},
                new boolean[0])
                : SQLUtility.toOrderBy(getOrderItems()));
        // Bind values are gathered into feedBackParameters during SQL generation and must be
        // copied after it, in the same order as their placeholders.
        super.preparedStatementParameters = feedBackParameters.toArray();
        feedBackParameters.clear();
    }
}
