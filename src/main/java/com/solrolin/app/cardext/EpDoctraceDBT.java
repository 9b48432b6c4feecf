/*
 * Builds the SELECT for EpDoctrace rows linked to one record key, taken from the recKey criterion
 * passed to the thread.
 */
package com.solrolin.app.cardext;

import com.bririren.beans.EpDoctrace;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EpDoctraceDBT extends DatabaseBufferingThread {

    public void setup() {
        List listFeedBack = new ArrayList();
        // With no recKey criterion, the query keeps CriteriaItem.NEVER_TRUE as its only condition.
        // Only the first recKey criterion is used, and its value fills both placeholders. Example:
        // key 100 shares trace key T with document 200 in EP_DOCTRACEKEY, so rows whose
        // SRC_REC_KEY is 100 or 200 match.
        CriteriaItem masCriteriaItem = CriteriaItem.NEVER_TRUE;
        for (CriteriaItem criteriaItem : super.getCriteriaItems()) {
            if ("recKey".equals(criteriaItem.getFieldName())) {
                masCriteriaItem = new CriteriaItem("SRC_REC_KEY = ? OR SRC_REC_KEY IN (SELECT DOC_REC_KEY FROM EP_DOCTRACEKEY WHERE TRACE_KEY IN (SELECT TRACE_KEY FROM EP_DOCTRACEKEY WHERE DOC_REC_KEY = ?))");
                masCriteriaItem.addValue(criteriaItem.getValue());
                masCriteriaItem.addValue(criteriaItem.getValue());
                break;
            }
        }
        super.local = false;
        // Rows are sorted by recKey unless the view supplies order items.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(
                EpDoctrace.class,
                null,
                new CriteriaItem[]{
                    masCriteriaItem
                },
                listFeedBack) + (super.getOrderItems().length == 0
                ? SQLUtility.toOrderBy(new String[]{
                    REC_KEY
                }, new boolean[]{})
                : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = listFeedBack.toArray();
        listFeedBack.clear();
    }
    private static final Log LOG = LogFactory.getLog(EpDoctraceDBT.class);

    public EpDoctraceDBT(Block block) {
        super(block);
    }
    private static final String REC_KEY = "recKey";
}
