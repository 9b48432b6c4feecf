/*
 * Loads the document-trace rows shown under a master record. setup turns the master's recKey
 * criterion into a SQL condition, builds the ordered select statement from it and stores the
 * statement's bound parameters.
 */
package com.solrolin.app.npout;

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

    @Override
    public void setup() {
        // toSQLWithAnds fills this with the bound values in placeholder order; they are then
        // copied into the statement parameters.
        final List<Object> feedBackParameters = new ArrayList<Object>();
        CriteriaItem masRecKeyCriteriaItem = CriteriaItem.NEVER_TRUE;
        // Only the first recKey criterion is used. Without one, the NEVER_TRUE constant is passed
        // on unchanged.
        for (CriteriaItem criteriaItem : this.getCriteriaItems()) {
            if (REC_KEY.equals(criteriaItem.getFieldName())) {
                masRecKeyCriteriaItem = new CriteriaItem("SRC_REC_KEY = ? OR SRC_REC_KEY IN (SELECT DOC_REC_KEY FROM EP_DOCTRACEKEY WHERE TRACE_KEY IN (SELECT TRACE_KEY FROM EP_DOCTRACEKEY WHERE DOC_REC_KEY = ?))");
                // Both placeholders take the same master key. For recKey 42 the query matches
                // SRC_REC_KEY = 42, or any DOC_REC_KEY that shares a TRACE_KEY with document 42.
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
                break;
            }
        }        
        this.local = false;
        // With no order items the rows are sorted by recKey, using an empty direction array;
        // otherwise the caller's order items are used.
        this.preparedStatementSQL = SQLUtility.<EpDoctrace>toSQLWithAnds(EpDoctrace.class, null, new CriteriaItem[] { masRecKeyCriteriaItem }, feedBackParameters) + (this.getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[] { REC_KEY }, new boolean[0]) : SQLUtility.toOrderBy(this.getOrderItems()));
        this.preparedStatementParameters = feedBackParameters.toArray();
        // toArray returns a new array, so clearing the list afterwards leaves the parameters
        // intact.
        feedBackParameters.clear();        
    }

    private static final String REC_KEY = "recKey";

    public EpDoctraceDBT(Block block) {
        super(block);
    }
}
