package com.solrolin.app.ptsclrbh;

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
    //Fields
    private static final String REC_KEY = "recKey";

    //End of fields

    public EpDoctraceDBT(Block block) {
        super(block);
    }

    public void setup() {
        final List<Object> feedBackParameters = new ArrayList<Object>(); 
        // With no recKey criterion this stays NEVER_TRUE, so the trace query returns no rows
        // rather than every row.
        CriteriaItem masRecKeyCriteriaItem = CriteriaItem.NEVER_TRUE;
        for (CriteriaItem criteriaItem : super.getCriteriaItems()) {
            if (REC_KEY.equals(criteriaItem.getFieldName())) {
                // Matches traces whose source is this record, plus traces of any document sharing
                // a trace key with it.
                masRecKeyCriteriaItem = new CriteriaItem("SRC_REC_KEY = ? OR SRC_REC_KEY IN " +
                        "(SELECT DOC_REC_KEY FROM EP_DOCTRACEKEY WHERE TRACE_KEY IN " +
                        "(SELECT TRACE_KEY FROM EP_DOCTRACEKEY WHERE DOC_REC_KEY = ?))");
                // The same key is added twice, once for each placeholder, in placeholder order.
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
                break;
            }
        }
        super.local = false;
        // With no requested ordering, results fall back to recKey order.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(EpDoctrace.class, null, new CriteriaItem[]{masRecKeyCriteriaItem}, feedBackParameters) + (super.getOrderItems().length == 0?SQLUtility.toOrderBy(new String[]{"recKey"}, new boolean[0]):SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = feedBackParameters.toArray();
        // toArray already copied the values, so clearing the list does not empty the parameters.
        feedBackParameters.clear();
    }
}
