/*
 * Builds the prepared SQL and parameters for loading document traces: the traces of one record key
 * plus the traces of documents that share a trace key with it. Results are sorted by the caller's
 * order items, or by recKey when none are given.
 */
package com.solrolin.app.gr;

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
        List<Object> feedBackParameters = new ArrayList<Object>();
        // With no recKey criterion, NEVER_TRUE is kept, so the query matches no rows.
        CriteriaItem masRecKeyCriteriaItem = CriteriaItem.NEVER_TRUE;
        for (CriteriaItem criteriaItem : this.getCriteriaItems()) {
            if (REC_KEY.equals(criteriaItem.getFieldName())) {
                // traces of the document itself plus those of documents sharing one of its trace keys
                masRecKeyCriteriaItem = new CriteriaItem("SRC_REC_KEY = ? OR SRC_REC_KEY IN (SELECT DOC_REC_KEY FROM EP_DOCTRACEKEY WHERE TRACE_KEY IN (SELECT TRACE_KEY FROM EP_DOCTRACEKEY WHERE DOC_REC_KEY = ?))");
                // The value is added twice because the condition has two placeholders: the direct
                // SRC_REC_KEY match and the innermost DOC_REC_KEY lookup.
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
                // Only the first recKey criterion is used.
                break;
            }
        }
        this.local = false;
        // Only the recKey condition reaches the WHERE clause, because no other criteria items are
        // passed.
        this.preparedStatementSQL = SQLUtility.toSQLWithAnds(EpDoctrace.class, null, new CriteriaItem[] {masRecKeyCriteriaItem}, feedBackParameters)
            + ((this.getOrderItems().length == 0) ? SQLUtility.toOrderBy(new String[] {REC_KEY}, new boolean[] {}) : SQLUtility.toOrderBy(this.getOrderItems()));
        this.preparedStatementParameters = feedBackParameters.toArray();
        feedBackParameters.clear();
    }
}
