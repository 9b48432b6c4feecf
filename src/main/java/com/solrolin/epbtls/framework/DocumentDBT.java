package com.solrolin.epbtls.framework;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Enquiry;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the documents of the home org that meet the search criteria (all of them, or any of them
 * in generic mode); without an application home it loads none. With no order supplied, rows are
 * ordered by the default order fields.
 */
public class DocumentDBT extends DatabaseBufferingThread {

    private static final String PROPERTY_ORG_ID = "orgId";
    private final String[] defaultOrderFieldNames;
    private final boolean[] defaultOrderAscendings;

    public DocumentDBT(Block block, String[] defaultOrderFieldNames, boolean[] defaultOrderAscendings) {
        super(block);
        this.defaultOrderFieldNames = defaultOrderFieldNames;
        this.defaultOrderAscendings = defaultOrderAscendings;
    }

    @Override
    public void setup() {
        ApplicationHome applicationHome = super.findApplicationHome();
        Boolean genericMode = (Boolean) super.findValueIn("genericMode", Enquiry.CONTEXT_NAME_ENQUIRY, false);
        List<Object> parameters = new ArrayList<>();
        CriteriaItem orgIdCriteriaItem = CriteriaItem.NEVER_TRUE;
        if (applicationHome != null) {
            orgIdCriteriaItem = new CriteriaItem(PROPERTY_ORG_ID, String.class);
            orgIdCriteriaItem.setKeyWord("=");
            orgIdCriteriaItem.setValue(applicationHome.getOrgId());
        }
        // The org parameter comes first, as its clause does.
        String mandatoryClause = SQLUtility.toClauseWithAnds(new CriteriaItem[]{orgIdCriteriaItem}, parameters);
        String preloadedClause = genericMode != null && genericMode
                ? SQLUtility.toClauseWithOrs(super.getCriteriaItems(), parameters)
                : SQLUtility.toClauseWithAnds(super.getCriteriaItems(), parameters);
        super.local = false;
        super.preparedStatementSQL = SQLUtility.toSQL(super.getEffectiveTemplateClass(), null,
                SQLUtility.connectClausesWithAnds(new String[]{mandatoryClause, preloadedClause}))
                + (super.getOrderItems().length == 0 ? SQLUtility.toOrderBy(defaultOrderFieldNames, defaultOrderAscendings)
                        : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = parameters.toArray();
    }
}
