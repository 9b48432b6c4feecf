/*
 * Builds the query behind the document-trace block. setup looks through the block's criteria for a
 * recKey item. If one is found, it matches trace rows whose SRC_REC_KEY is that key or belongs to
 * any document sharing a trace key with it. If none is found, the query falls back to
 * CriteriaItem.NEVER_TRUE. The resulting SQL, its ordering and its bound parameters are stored in
 * the superclass fields.
 */
package com.solrolin.app.poscam5;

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
        CriteriaItem masRecKeyCriteriaItem = CriteriaItem.NEVER_TRUE;
        
        // traces of the document itself and of documents sharing a trace key with it
        for (CriteriaItem criteriaItem : super.getCriteriaItems()) {
          if (REC_KEY.equals(criteriaItem.getFieldName())) {
              // The subquery first collects the trace keys of the given document, then every
              // document carrying one of those keys.
              masRecKeyCriteriaItem = new CriteriaItem("SRC_REC_KEY = ? OR SRC_REC_KEY IN (SELECT DOC_REC_KEY FROM EP_DOCTRACEKEY WHERE TRACE_KEY IN (SELECT TRACE_KEY FROM EP_DOCTRACEKEY WHERE DOC_REC_KEY = ?))");
              // The same key is added twice because the SQL has two placeholders, one for the
              // direct match and one inside the nested subquery.
              masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
              masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
              // Only the first recKey item is used; any later ones are ignored.
              break;
          }
        }
        
        super.local = false;
        // When the caller supplies no order items, rows are sorted by recKey, with an empty
        // direction array.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(EpDoctrace.class, null, new CriteriaItem[]{masRecKeyCriteriaItem}, feedBackParameters) + (super.getOrderItems().length == 0 ?
            SQLUtility.toOrderBy(new String[]{REC_KEY}, new boolean[]{}) : SQLUtility.toOrderBy(super.getOrderItems()));
        // toSQLWithAnds collects bind values into feedBackParameters; they are copied to an array
        // before the list is cleared.
        super.preparedStatementParameters = feedBackParameters.toArray();
        feedBackParameters.clear();
    }

}
