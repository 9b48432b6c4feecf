/*
 * Builds the query for the document-trace sub-block of a parent record. setup() looks for a
 * criterion on the recKey field and turns its value into an SQL condition. The condition matches
 * traces whose source is that record, plus traces of any document that shares a trace key with it
 * in EP_DOCTRACEKEY. The SQL text and its bound values are stored in the inherited
 * preparedStatementSQL and preparedStatementParameters fields.
 */
package com.solrolin.app.poscam2;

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

    public EpDoctraceDBT(Block parentBlock) {
        super(parentBlock);
    }

    @Override
    public void setup() {
        List<Object> parameters = new ArrayList<Object>();
        // Unless a recKey criterion is found below, the query is built from
        // CriteriaItem.NEVER_TRUE alone.
        CriteriaItem masRecKeyCriteriaItem = CriteriaItem.NEVER_TRUE;
        for (CriteriaItem criteriaItem : getCriteriaItems()) {
            if (REC_KEY.equals(criteriaItem.getFieldName())) {
                // traces of the document itself and of documents sharing a trace key with it
                masRecKeyCriteriaItem = new CriteriaItem(
                        "SRC_REC_KEY = ? OR SRC_REC_KEY IN (SELECT DOC_REC_KEY FROM EP_DOCTRACEKEY WHERE TRACE_KEY IN (SELECT TRACE_KEY FROM EP_DOCTRACEKEY WHERE DOC_REC_KEY = ?))");
                // The value is added twice because the SQL has two placeholders: the direct
                // SRC_REC_KEY match and the inner DOC_REC_KEY lookup.
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
                masRecKeyCriteriaItem.addValue(criteriaItem.getValue());
                // Only the first recKey criterion is used; any later ones are ignored.
                break;
            }
        }

        local = false;
        // The WHERE part comes from the single criterion, and the parameters list receives the
        // values to bind. Rows are sorted by recKey unless the block supplies its own order items.
        preparedStatementSQL = SQLUtility.toSQLWithAnds(
                EpDoctrace.class, null,
                new CriteriaItem[] { masRecKeyCriteriaItem },
                parameters) + (getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{REC_KEY}, new boolean[0]) : SQLUtility.toOrderBy(getOrderItems()));
        preparedStatementParameters = parameters.toArray();
        // toArray returns a new array, so clearing the list leaves the stored parameters intact.
        parameters.clear();
    }
}
