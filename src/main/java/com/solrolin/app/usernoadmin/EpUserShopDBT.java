/*
 * Prepares the SQL, its parameters and the local-query flag for loading EpUserShop rows. The rows
 * are loaded either as the master list or as the detail rows of one user. setup picks the path
 * from the template class of the searching block in the master context, which must be present.
 * Both paths order by userId when no order items are given.
 */
package com.solrolin.app.usernoadmin;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Master;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.EpUserShop;

import java.util.ArrayList;
import java.util.List;

public class EpUserShopDBT extends DatabaseBufferingThread {

    public EpUserShopDBT(Block block) {
        super(block);
    }

    public void setup() {
        Block searchingBlock = (Block) super.findValueIn("searchingBlock", Master.CONTEXT_NAME_MASTER, false);
        if (searchingBlock.getTemplateClass() == EpUserShop.class) {
            setupForMaster();
        } else {
            setupForDetail();
        }
    }

    private void setupForMaster() {
        ApplicationHome applicationHome = super.findApplicationHome();
        Boolean genericMode = (Boolean) super.findValueIn("genericMode", Master.CONTEXT_NAME_MASTER, false);
        List<Object> parameters = new ArrayList<Object>();
        String mandatoryClause;
        // Without an application home a never-true criterion is added, so the master query returns
        // no rows.
        if (applicationHome != null) {
            mandatoryClause = null;
        } else {
            mandatoryClause = SQLUtility.toClauseWithAnds(new CriteriaItem[]{CriteriaItem.NEVER_TRUE}, parameters);
        }
        String preloadedClause;
        // In generic mode the criteria are joined with OR, otherwise with AND, and the result is
        // then ANDed with the mandatory clause. Parameters are appended to one list in clause
        // order, so they line up with the placeholders.
        if (genericMode != null && genericMode.booleanValue()) {
            preloadedClause = SQLUtility.toClauseWithOrs(super.getCriteriaItems(), parameters);
        } else {
            preloadedClause = SQLUtility.toClauseWithAnds(super.getCriteriaItems(), parameters);
        }
        String combinedClause = SQLUtility.connectClausesWithAnds(new String[]{mandatoryClause, preloadedClause});

        super.preparedStatementSQL = SQLUtility.toSQL(super.getEffectiveTemplateClass(), null, combinedClause) + (
                super.getOrderItems().length == 0 ? 
                    SQLUtility.toOrderBy(new String[]{"userId"}, new boolean[0]) :
                    SQLUtility.toOrderBy(super.getOrderItems()));
        // toArray copies the list, so clearing it afterwards leaves the statement parameters
        // intact.
        super.preparedStatementParameters = parameters.toArray();
        super.local = Master.isLocalQuery();
        parameters.clear();
    }

    private void setupForDetail() {
        // Only the first criterion on userId is used. If none is given, NEVER_TRUE stays in place
        // and no detail rows load.
        CriteriaItem userIdCriteriaItem = CriteriaItem.NEVER_TRUE;
        for (CriteriaItem criteriaItem : super.getCriteriaItems()) {
            if (PROPERTY_USER_ID.equals(criteriaItem.getFieldName())) {
                userIdCriteriaItem = criteriaItem;
                break;
            }
        }

        List<Object> feedBackParameters = new ArrayList<Object>();
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(super.getEffectiveTemplateClass(), null, new CriteriaItem[]{
                    userIdCriteriaItem
                }, feedBackParameters) + (
                super.getOrderItems().length == 0 ? 
                    SQLUtility.toOrderBy(new String[]{"userId"}, new boolean[0]) :
                    SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = feedBackParameters.toArray();
        super.local = Master.isLocalQuery();
        feedBackParameters.clear();
    }
    private static final String PROPERTY_USER_ID = "userId";
}
