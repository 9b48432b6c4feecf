/*
 * Builds, in setup, the SQL and parameters that load a document's lines. Of all search criteria
 * only the first recKey one is used, turned into an equality on masRecKey, and the rest are
 * ignored. The order items given are used, or recKey when none are given.
 */
package com.solrolin.epbtls.framework;

import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the lines of one document: the rows whose masRecKey is the document's recKey; without a
 * recKey criterion none.
 */
public class DocumentLineDBT extends DatabaseBufferingThread {

    private static final String REC_KEY = "recKey";

    public DocumentLineDBT(Block block) {
        super(block);
    }

    @Override
    public void setup() {
        // NEVER_TRUE stays when no recKey criterion exists, so such a search loads no lines
        // instead of every line.
        CriteriaItem masRecKeyCriteriaItem = CriteriaItem.NEVER_TRUE;
        for (CriteriaItem criteriaItem : super.getCriteriaItems()) {
            if (REC_KEY.equals(criteriaItem.getFieldName())) {
                masRecKeyCriteriaItem = new CriteriaItem("masRecKey", BigDecimal.class);
                // The keyword of the search is not kept: a criterion recKey > 5 becomes masRecKey
                // = 5.
                masRecKeyCriteriaItem.setKeyWord("=");
                masRecKeyCriteriaItem.setValue(criteriaItem.getValue());
                break;
            }
        }
        List<Object> parameters = new ArrayList<>();
        super.local = false;
        // toSQLWithAnds appends the values for its clause to parameters, which become the
        // statement parameters below.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(super.getEffectiveTemplateClass(), null, new CriteriaItem[]{masRecKeyCriteriaItem}, parameters)
                + (super.getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{REC_KEY}, new boolean[0]) : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = parameters.toArray();
    }
}
