/*
 * Builds the parameterized SELECT that a DatabaseBufferingThread runs for SmsTemplate rows. setup
 * ANDs an organisation clause with the block's user criteria and appends an ORDER BY. It stores
 * the SQL, its bind values and the local-query flag in inherited fields. One parameters list is
 * passed to every clause builder, and the org clause is built first.
 */
package com.solrolin.app.wabatemplate;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Master;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.SmsTemplate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SmsTemplateDBT extends DatabaseBufferingThread {

    private static final String PROPERTY_ORG_ID = "orgId";
    private static final Log LOG = LogFactory.getLog(SmsTemplateDBT.class);

    public SmsTemplateDBT(Block block) {
        super(block);
    }

    @Override
    public void setup() {
        final ApplicationHome applicationHome = super.findApplicationHome();
        // in generic mode the user criteria are joined with OR instead of AND
        final Boolean genericMode = (Boolean) super.findValueIn("genericMode", Master.CONTEXT_NAME_MASTER, false);
        final List parameters = new ArrayList();
        CriteriaItem[] criteriaItems;
        String orgIdClause;
        // With an ApplicationHome, the org clause compares orgId with "=" against the home orgId.
        // setIncludingNull(true) is handed to the clause builder together with that comparison.
        if (applicationHome != null) {
            final List<CriteriaItem> criteriaItemList = new ArrayList<CriteriaItem>();
            criteriaItems = new CriteriaItem[1];
            CriteriaItem criteriaItem = new CriteriaItem(PROPERTY_ORG_ID,
                    String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(applicationHome.getOrgId());
            criteriaItem.setIncludingNull(true);
            criteriaItemList.add(criteriaItem);
            // The one-item list fits the preallocated one-element array, so toArray fills and
            // returns that same array.
            criteriaItems = criteriaItemList.toArray(criteriaItems);

            orgIdClause = SQLUtility.toClauseWithAnds(criteriaItems,
                    parameters);

            // These local collections are not read again. Only orgIdClause and the shared
            // parameters list carry forward.
            criteriaItemList.clear();
            Arrays.fill(criteriaItems, null);
        } else {
            criteriaItems = new CriteriaItem[1];
            criteriaItems[0] = CriteriaItem.NEVER_TRUE;
            orgIdClause = SQLUtility.toClauseWithAnds(criteriaItems, parameters);
        }
        String normalClause;
        // findValueIn defaults genericMode to false. A null or false value therefore falls through
        // to the AND branch.
        if (genericMode != null && genericMode.booleanValue()) {
            normalClause = SQLUtility.toClauseWithOrs(super.getCriteriaItems(),
                    parameters);
        } else {
            normalClause = SQLUtility.toClauseWithAnds(super.getCriteriaItems(),
                    parameters);
        }
        final String[] clauses = {
            orgIdClause,
            normalClause
        };
        // The org clause and the user clause are joined with AND. The org restriction still holds
        // in generic mode, where only the user criteria are ORed together.
        final String whereClause = SQLUtility.connectClausesWithAnds(clauses);

        // When the block has no order items, rows are sorted by smsId, with an empty direction
        // array. Otherwise the block's own order items decide the ORDER BY.
        super.preparedStatementSQL = SQLUtility.toSQL(SmsTemplate.class, null,
                whereClause) + (super.getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{"smsId"}, new boolean[]{})
                : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = parameters.toArray();
        super.local = Master.isLocalQuery();
        parameters.clear();
    }
}
