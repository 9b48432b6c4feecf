/*
 * Builds the query that loads document trace rows for one record key taken from the block's
 * criteria. setup turns the recKey criterion into a condition matching traces sourced from that
 * record or from any record sharing a trace key with it, then stores the SQL and its bind values
 * on the base thread.
 */
package com.solrolin.app.sampletr;

import com.bririren.beans.EpDoctrace;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EpDoctraceDBT extends DatabaseBufferingThread{

    private static final Log LOG = LogFactory.getLog(EpDoctraceDBT.class);

    private static final String REC_KEY = "recKey";

    public EpDoctraceDBT(Block block) {
        super(block);
    }

    @Override
    public void setup() {
        List<Object> feedBackParameters = new ArrayList<>();
        // Without a recKey criterion this stays NEVER_TRUE, so the query matches no rows.
        CriteriaItem masRecKeyCriteriaItem = CriteriaItem.NEVER_TRUE;
        for (CriteriaItem criteriaItem : super.getCriteriaItems()) {
            if (REC_KEY.equals(criteriaItem.getFieldName())) {
                // match traces of the document itself or of any document sharing a trace key with it
                masRecKeyCriteriaItem = new CriteriaItem("SRC_REC_KEY = ? OR SRC_REC_KEY IN (SELECT DOC_REC_KEY FROM EP_DOCTRACEKEY WHERE TRACE_KEY IN (SELECT TRACE_KEY FROM EP_DOCTRACEKEY WHERE DOC_REC_KEY = ?))");
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
                // The value is added twice because the condition has two placeholders, the direct
                // match and the innermost subquery, filled in that order.
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
                break;
            }
        }

        super.local = false;
        // toSQLWithAnds appends the bind values to feedBackParameters, and when no order is
        // requested the rows are sorted by recKey.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(EpDoctrace.class, null, new CriteriaItem[]{ masRecKeyCriteriaItem }, feedBackParameters)
            + (super.getOrderItems().length == 0
                ? SQLUtility.toOrderBy(new String[]{REC_KEY}, new boolean[0])
                : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = feedBackParameters.toArray();
        // toArray copies the list, so clearing it leaves the stored parameters intact.
        feedBackParameters.clear();
    }

}
