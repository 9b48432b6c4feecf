package com.solrolin.app.taxdtl;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Enquiry;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.Taxdtl;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the TAXDTL rows of the home org that match the search, ordered by tax invoice number. The
 * rows it loads are written to the block's temp file, which the export actions read.
 */
public class TaxdtlDBT extends DatabaseBufferingThread {

    public TaxdtlDBT(Block block) {
        super(block);
    }

    /**
     * Rows of the home org only; with no application home it loads nothing.
     */
    @Override
    public void setup() {
        ApplicationHome applicationHome = super.findApplicationHome();
        Boolean genericMode = (Boolean) super.findValueIn("genericMode", Enquiry.CONTEXT_NAME_ENQUIRY, false);
        List<Object> parameters = new ArrayList<>();
        CriteriaItem orgCriteriaItem = CriteriaItem.NEVER_TRUE;
        if (applicationHome != null) {
            orgCriteriaItem = new CriteriaItem("orgId", String.class);
            orgCriteriaItem.setKeyWord("=");
            orgCriteriaItem.setValue(applicationHome.getOrgId());
        }
        String mandatoryClause = SQLUtility.toClauseWithAnds(new CriteriaItem[]{orgCriteriaItem}, parameters);
        String preloadedClause = genericMode != null && genericMode
                ? SQLUtility.toClauseWithOrs(super.getCriteriaItems(), parameters)
                : SQLUtility.toClauseWithAnds(super.getCriteriaItems(), parameters);
        super.preparedStatementSQL = SQLUtility.toSQL(Taxdtl.class, null, SQLUtility.connectClausesWithAnds(new String[]{mandatoryClause, preloadedClause}))
                + (super.getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{"taxInvNo", "recKey"}, new boolean[0]) : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = parameters.toArray();
    }
}
