/*
 * Loads the DocumentTrace rows for one document. setup() takes the value of the first recKey
 * criterion and has BusinessUtility build a trace clause from it and the ApplicationHome. That
 * clause is the only condition, and rows are ordered by srcRecKey unless order items are given.
 */
package com.solrolin.app.docscanback;

import com.bririren.beans.DocumentTrace;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.persistence.utl.BusinessUtility;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DocumentTraceDBT extends DatabaseBufferingThread {

    public void setup() {
        List<Object> feedBackParameters = new ArrayList<>();
        // Stays CriteriaItem.NEVER_TRUE when the block has no recKey criterion.
        CriteriaItem ci = CriteriaItem.NEVER_TRUE;
        // Looked up before the loop, so it is fetched even when no recKey criterion turns up, and
        // it is passed with the key to getDocTraceClause.
        ApplicationHome applicationHome = super.findApplicationHome();
        for (CriteriaItem criteria : super.getCriteriaItems()) {
            if (REC_KEY.equals(criteria.getFieldName())) {
                String clause = BusinessUtility.getDocTraceClause(applicationHome, criteria.getValue());
                // The clause text is wrapped in a CriteriaItem built from that text alone; no
                // field name, type or keyword is set here, unlike the log block's criterion.
                ci = new CriteriaItem(clause);
                break;
            }
        }
        super.local = false;
        // Without order items, the rows are ordered by srcRecKey alone, and no direction flag is
        // passed for it.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(DocumentTrace.class, null, new CriteriaItem[]{
            ci
        }, feedBackParameters) + (super.getOrderItems().length == 0
                ? SQLUtility.toOrderBy(new String[]{SRC_REC_KEY}, new boolean[]{})
                : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = feedBackParameters.toArray();
        feedBackParameters.clear();
    }

    private static final Log LOG = LogFactory.getLog(DocumentTraceDBT.class);
    private static final String REC_KEY = "recKey";
    private static final String SRC_REC_KEY = "srcRecKey";

    public DocumentTraceDBT(Block block) {
        super(block);
    }
}
