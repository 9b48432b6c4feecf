/*
 * Builds the query that loads document-trace rows for a selected master record. The recKey
 * criterion passed to the block becomes a condition matching trace rows whose source key is that
 * record, or whose source key shares a trace key with it in EP_DOCTRACEKEY. The resulting SQL, its
 * ordering and its bound values are stored on the buffering thread.
 */
package com.solrolin.app.poscam7;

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

    public EpDoctraceDBT(Block block) {
        super(block);
    }

    @Override
    public void setup() {
        final List<Object> FEED_BACK_PARAMETERS = new ArrayList<Object>();
        // If no recKey criterion is supplied, this default keeps the query from returning any rows
        // instead of returning every row.
        CriteriaItem masRecKeyCriteriaItem = CriteriaItem.NEVER_TRUE;
        //Get both recKey from EpDoctrace and expected matched/correspond rec_key from EpDoctraceKey
        for (CriteriaItem item : super.getCriteriaItems()) {
            if (REC_KEY.equals(item.getFieldName())) {
                // Both placeholders get the same key: the first matches the record directly, the
                // second finds every document linked to it through a shared trace key.
                masRecKeyCriteriaItem = new CriteriaItem("SRC_REC_KEY = ? OR SRC_REC_KEY IN (SELECT DOC_REC_KEY FROM EP_DOCTRACEKEY WHERE TRACE_KEY IN (SELECT TRACE_KEY FROM EP_DOCTRACEKEY WHERE DOC_REC_KEY = ?))");
                masRecKeyCriteriaItem.addValue(item.getValue());
                masRecKeyCriteriaItem.addValue(item.getValue());
                // Only the first recKey criterion is used; any later ones are ignored.
                break;
            }
        }
        //Get the table records
        super.local = false;
        // With no order items supplied, rows are sorted by recKey so the result order stays
        // stable.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(
                EpDoctrace.class,
                null,
                new CriteriaItem[]{masRecKeyCriteriaItem},
                FEED_BACK_PARAMETERS)
                + (super.getOrderItems().length == 0
                ? SQLUtility.toOrderBy(new String[]{REC_KEY}, new boolean[0])
                : SQLUtility.toOrderBy(super.getOrderItems()));
        // toArray creates a new array, so clearing the list on the next line leaves the stored
        // parameters intact.
        super.preparedStatementParameters = FEED_BACK_PARAMETERS.toArray();
        FEED_BACK_PARAMETERS.clear();
    }

    private final static Log LOG = LogFactory.getLog(EpDoctraceDBT.class);
    private final static String REC_KEY = "recKey";
}
