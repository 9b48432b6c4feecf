/*
 * Loads the document-trace rows for one master record. setup() looks for a criterion on recKey and
 * turns it into a SQL condition that matches trace rows whose SRC_REC_KEY is that key, or is any
 * document sharing a trace key with it. setup() then stores the SQL and its ordered parameters in
 * the inherited prepared-statement fields.
 */
package com.solrolin.app.poscam;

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

    public EpDoctraceDBT(Block block) {
        super(block);
    }

    @Override
    public void setup() {


        List<Object> feedBackParameters = new ArrayList();
        CriteriaItem masRecKeyCriteriaItem = CriteriaItem.NEVER_TRUE;
        // Only the first recKey criterion is used. If there is none, the condition stays
        // NEVER_TRUE, so no trace rows are loaded.
        for (CriteriaItem criteriaItem : super.getCriteriaItems()) {
            if (REC_KEY.equals(criteriaItem.getFieldName())) {
                masRecKeyCriteriaItem = new CriteriaItem("SRC_REC_KEY = ? OR SRC_REC_KEY IN (SELECT DOC_REC_KEY FROM EP_DOCTRACEKEY WHERE TRACE_KEY IN (SELECT TRACE_KEY FROM EP_DOCTRACEKEY WHERE DOC_REC_KEY = ?))");
                // The value is added twice because the SQL has two placeholders: one for the
                // direct match and one for the trace-key subquery.
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
                break;
            }
        }
        super.local = false;
        // toSQLWithAnds appends bind values to feedBackParameters in placeholder order. Without
        // caller-supplied order items, rows are sorted by recKey.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(EpDoctrace.class, null, new CriteriaItem[]{masRecKeyCriteriaItem}, feedBackParameters) + (super.getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{REC_KEY}, new boolean[0]) : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = feedBackParameters.toArray();
        // ArrayList.toArray returns a new array, so clearing the list leaves the stored parameters
        // intact.
        feedBackParameters.clear();
    }
}
