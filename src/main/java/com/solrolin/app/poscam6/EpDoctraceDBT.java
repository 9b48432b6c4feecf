/*
 * Builds the prepared query that loads EpDoctrace rows for one document. setup looks through the
 * inherited criteria for a recKey item and, if one exists, turns it into a condition that matches
 * the document's own traces plus the traces of every document sharing a trace key with it;
 * otherwise it keeps CriteriaItem.NEVER_TRUE. The SQL text, its parameters and its ordering are
 * stored in the inherited fields for the base buffering thread.
 */
package com.solrolin.app.poscam6;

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


    private static final Log LOG = LogFactory.getLog(EpDoctraceDBT.class);
    private static final String REC_KEY = "recKey";


    public EpDoctraceDBT(Block masterBlock) {
        super(masterBlock);
    }


    @Override
    public void setup() {
        List<Object> preparedStatementParameters;
        preparedStatementParameters = new ArrayList<Object>();

        CriteriaItem masRecKeyCriteriaItem;
        masRecKeyCriteriaItem = CriteriaItem.NEVER_TRUE;
        for (CriteriaItem criteriaItem : super.getCriteriaItems()) {
            if (REC_KEY.equals(criteriaItem.getFieldName())) {
                // traces of the document itself and of documents sharing a trace key with it
                masRecKeyCriteriaItem = new CriteriaItem(
                        "SRC_REC_KEY = ? OR SRC_REC_KEY IN (SELECT DOC_REC_KEY FROM EP_DOCTRACEKEY WHERE TRACE_KEY IN (SELECT TRACE_KEY FROM EP_DOCTRACEKEY WHERE DOC_REC_KEY = ?))");
                // The value is added twice because the condition has two placeholders: the first
                // for SRC_REC_KEY = ? and the second for DOC_REC_KEY = ? in the innermost
                // subquery.
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
                // Only the first recKey criterion is used.
                break;
            }
        }

        super.local = false;
        // With no order items supplied, rows are ordered by recKey.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(EpDoctrace.class, null, new CriteriaItem[]{
                    masRecKeyCriteriaItem
                }, preparedStatementParameters) + (super.getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{REC_KEY}, new boolean[0]) : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = preparedStatementParameters.toArray();
        // toArray has already copied the values, so clearing the list leaves the stored parameters
        // intact.
        preparedStatementParameters.clear();
    }
}
