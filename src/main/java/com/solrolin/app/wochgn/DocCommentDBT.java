/*
 * Builds the query for DocComment rows that belong to one source record, for the buffering thread
 * to run. setup looks for a recKey criterion and turns its value into an SRC_REC_KEY = ?
 * condition; without one it falls back to CriteriaItem.NEVER_TRUE. The caller's order items are
 * used, or recKey if none are given. setup leaves the SQL and its parameter array in the inherited
 * fields.
 */
package com.solrolin.app.wochgn;

import com.bririren.beans.DocComment;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Retrieves DOC_COMMENT table and converts it 
 * to value objects and push to block buffer.
 *
 */
public class DocCommentDBT extends DatabaseBufferingThread {
    private static final String REC_KEY = "recKey";
    
    public void setup() {
        List<Object> parameters = new ArrayList<Object>();
        CriteriaItem dataCriteriaItem = CriteriaItem.NEVER_TRUE;
        // Only the first recKey criterion is used, and all other criteria are ignored.
        for (CriteriaItem ci : super.getCriteriaItems()){
            if (REC_KEY.equals(ci.getFieldName())){
                dataCriteriaItem = new CriteriaItem("SRC_REC_KEY = ?");
                dataCriteriaItem.addValue(ci.getValue());
                break;
            }
        }
        super.local = false;
        // The parameters list is passed empty and then becomes the statement's parameter array.
        // Ordering defaults to recKey, with an empty direction array.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(DocComment.class, null, 
                new CriteriaItem[]{dataCriteriaItem}, parameters)
                + (super.getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{REC_KEY}, new boolean[0]): SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = parameters.toArray();
        // toArray has already produced a separate array, so clearing the list leaves the statement
        // parameters intact.
        parameters.clear();
    }
    
    public DocCommentDBT(Block block) {
        super(block);
    }

}
