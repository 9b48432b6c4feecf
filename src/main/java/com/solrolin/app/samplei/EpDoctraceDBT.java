/*
 * Builds the SQL text and parameters that the superclass buffering thread uses to load EpDoctrace
 * rows linked to one record key. setup turns a recKey criterion into a condition matching that
 * record or any record sharing a trace key with it, then stores the query and parameters in
 * superclass fields.
 */
package com.solrolin.app.samplei;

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

    private static final String REC_KEY = "recKey"; // NOI18N

    
    public EpDoctraceDBT(Block block) {
        super(block);
    }

    @Override
    public void setup() {
        List<Object> feedBackParameters = new ArrayList<Object>();
        // Stays NEVER_TRUE when no recKey criterion is present.
        CriteriaItem masRecKeyCriteriaItem = CriteriaItem.NEVER_TRUE;
        
        for (CriteriaItem criteriaItem : super.getCriteriaItems()) {
            if (REC_KEY.equals(criteriaItem.getFieldName())) {
                masRecKeyCriteriaItem = new CriteriaItem("SRC_REC_KEY = ? OR SRC_REC_KEY IN (SELECT DOC_REC_KEY FROM EP_DOCTRACEKEY WHERE TRACE_KEY IN (SELECT TRACE_KEY FROM EP_DOCTRACEKEY WHERE DOC_REC_KEY = ?))");
                // The key is added twice because the condition has two placeholders: the direct
                // SRC_REC_KEY match and the inner DOC_REC_KEY lookup.
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());   
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
                
                
                // Only the first recKey criterion is used.
                break;
            }
        }

        super.local = false;

        // Results are ordered by recKey unless order items are supplied.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(
            EpDoctrace.class, // domain object
            null, // projection
            new CriteriaItem[] {
                masRecKeyCriteriaItem
            },
            feedBackParameters
        ) + (super.getOrderItems().length == 0
            ? SQLUtility.toOrderBy(new String[]{REC_KEY}, new boolean[]{})
            : SQLUtility.toOrderBy(super.getOrderItems())
        );
        super.preparedStatementParameters = feedBackParameters.toArray();

        // Clearing is harmless here because toArray has already copied the values into a new
        // array.
        feedBackParameters.clear();
    }
}
