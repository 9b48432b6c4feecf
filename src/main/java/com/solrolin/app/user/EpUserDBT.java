/*
 * Builds the user query in setup by joining an optional blocking clause and the criteria clause
 * with AND, then appending an ORDER BY; both clause builders add to one shared parameter list, and
 * the SQL and parameters go into inherited fields for the buffering thread to run.
 */
package com.solrolin.app.user;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Master;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the users the search criteria select: all criteria must hold, or any one of them in
 * generic mode. Without an application home no row is loaded.
 */
public class EpUserDBT extends DatabaseBufferingThread {

    private static final String PROPERTY_USER_ID = "userId";

    public EpUserDBT(Block block) {
        super(block);
    }

    @Override
    public void setup() {
        ApplicationHome applicationHome = super.findApplicationHome();
        // A missing genericMode value falls back to false, which gives the AND form.
        Boolean genericMode = (Boolean) super.findValueIn("genericMode", Master.CONTEXT_NAME_MASTER, false);
        List<Object> parameters = new ArrayList<Object>();
        // Built before the criteria clause so its parameters come first in the list, matching
        // their place in the SQL.
        String mandatoryClause = applicationHome != null ? null
                : SQLUtility.toClauseWithAnds(new CriteriaItem[]{CriteriaItem.NEVER_TRUE}, parameters);
        String criteriaClause = genericMode != null && genericMode.booleanValue()
                ? SQLUtility.toClauseWithOrs(super.getCriteriaItems(), parameters)
                : SQLUtility.toClauseWithAnds(super.getCriteriaItems(), parameters);
        // With no order items, rows are sorted by userId so the load order stays fixed.
        super.preparedStatementSQL = SQLUtility.toSQL(super.getEffectiveTemplateClass(), null,
                SQLUtility.connectClausesWithAnds(new String[]{mandatoryClause, criteriaClause}))
                + (super.getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{PROPERTY_USER_ID}, new boolean[0])
                : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = parameters.toArray();
        super.local = Master.isLocalQuery();
    }
}
