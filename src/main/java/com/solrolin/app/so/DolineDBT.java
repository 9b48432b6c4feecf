/*
 * Prepares the query that loads the Doline rows of one master record. setup takes the recKey value
 * from the caller's criteria, turns it into a masRecKey equality filter and stores the SQL,
 * ordering and bind values in the inherited fields that DatabaseBufferingThread runs with.
 */
package com.solrolin.app.so;

import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.Doline;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DolineDBT extends DatabaseBufferingThread {

    private static final Log LOG = LogFactory.getLog(DolineDBT.class);
    private static final String REC_KEY = "recKey";
    private static final String MAS_REC_KEY = "masRecKey";
    private static final String LINE_NO = "lineNo";

    /**
     * Creates a new instance of DolineDBT
     */
    public DolineDBT(Block blockAnnotation) {
        super(blockAnnotation);
    }

    /**
     * If no criteria item is named recKey, the filter stays CriteriaItem.NEVER_TRUE; if several
     * are, only the first is used because the loop breaks on it.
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
        // Rows are ordered by lineNo unless the caller supplied order items, which then replace
        // that default entirely.
        super.preparedStatementSQL =
                SQLUtility.toSQLWithAnds(Doline.class, null,
                new CriteriaItem[]{masRecKeyCriteriaItem}, feedBackParameters)
                + (getOrderItems().length == 0
                ? SQLUtility.toOrderBy(
                new String[]{LINE_NO},
                new boolean[0])
                : SQLUtility.toOrderBy(getOrderItems()));
        // feedBackParameters is filled while toSQLWithAnds builds the SQL, so it is copied only
        // after that call returns.
        super.preparedStatementParameters = feedBackParameters.toArray();
        feedBackParameters.clear();
    }
}
