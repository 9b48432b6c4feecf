/*
 * Builds the prepared SQL and parameters for loading operation cost rows, in one of two modes
 * chosen by the block the search runs on. When the search is on the cost block itself, rows are
 * limited to the home organisation and combined with the user's criteria. Otherwise the rows are
 * loaded as details of one operation, using its optId and orgId criteria. Either mode fills
 * preparedStatementSQL, preparedStatementParameters and local on the superclass.
 */
package com.solrolin.app.optmas;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Master;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.OptmasCost;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logical class of OPTMASCOST_DBT.
 */
public class OptmasCostDBT extends DatabaseBufferingThread{

    /**
     * Constructor.
     * @param DATABASE_BUFFERING_THREAD
     */
    public OptmasCostDBT(Block DATABASE_BUFFERING_THREAD) {
        super(DATABASE_BUFFERING_THREAD);
    }

    @Override
    public void setup() {
        Block searchingBlock = (Block) super.findValueIn("searchingBlock", Master.CONTEXT_NAME_MASTER, false);
        // The template class decides the mode: a search block whose template is OptmasCost is a
        // direct query, and any other block, such as the parent operation block, makes this a
        // detail load.
        if (searchingBlock.getTemplateClass() == OptmasCost.class) {
            setupForMaster();
        } else {
            setupForDetail();
        }
    }

    private void setupForMaster() {
        ApplicationHome applicationHome = super.findApplicationHome();
        Boolean genericMode = (Boolean) super.findValueIn("genericMode", Master.CONTEXT_NAME_MASTER, false);

        //Filter by application home        
        List<Object> parameters = new ArrayList<Object>();
        // One parameters list collects placeholders for both clauses, mandatory first and
        // preloaded second, matching their order in the combined clause.
        String mandatoryClause;
        // With no application home the mandatory clause becomes NEVER_TRUE, so the query returns
        // no rows at all.
        if (applicationHome != null) {
            List<CriteriaItem> criteriaItems = new ArrayList<CriteriaItem>();
            //orgId
            CriteriaItem criteriaItem = new CriteriaItem(PROPERTY_ORG_ID, String.class);
            criteriaItem.setKeyWord("=");
            criteriaItem.setValue(applicationHome.getOrgId());
            criteriaItem.setIncludingNull(false);

            criteriaItems.add(criteriaItem);

            CriteriaItem[] criteriaItemsArray = criteriaItems.toArray(new CriteriaItem[0]);
            mandatoryClause = SQLUtility.toClauseWithAnds(criteriaItemsArray, parameters);
            criteriaItems.clear();
            Arrays.fill(criteriaItemsArray, null);

        } else {
            mandatoryClause = SQLUtility.toClauseWithAnds(new CriteriaItem[]{CriteriaItem.NEVER_TRUE}, parameters);

        }

        String preloadedClause;
        // Generic mode ORs the user's criteria among themselves, but that clause is still ANDed
        // with the org filter.
        if (genericMode != null && genericMode) {
            preloadedClause = SQLUtility.toClauseWithOrs(super.getCriteriaItems(), parameters);
        } else {
            preloadedClause = SQLUtility.toClauseWithAnds(super.getCriteriaItems(), parameters);
        }
        String combinedClause = SQLUtility.connectClausesWithAnds(new String[]{mandatoryClause, preloadedClause});

        // Without user order items, rows sort by optId and then by recKey.
        super.preparedStatementSQL = SQLUtility.toSQL(super.getEffectiveTemplateClass(), null, combinedClause)
                + ((super.getOrderItems().length == 0)
                ? SQLUtility.toOrderBy(new String[]{PROPERTY_OPT_ID, PROPERTY_REC_KEY}, new boolean[0])
                : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = parameters.toArray();

        super.local = Master.isLocalQuery();

        parameters.clear();
    }

    private void setupForDetail() {
        // Both keys start as NEVER_TRUE, so if the criteria carry no optId or no orgId entry, the
        // detail query matches nothing.
        CriteriaItem optIdCriteriaItem = CriteriaItem.NEVER_TRUE;
        CriteriaItem orgIdCriteriaItem = CriteriaItem.NEVER_TRUE;
        // If a field appears in several criteria the last one met wins; criteria on any other
        // field are ignored.
        for (CriteriaItem criteriaItem : super.getCriteriaItems()) {
            if (PROPERTY_OPT_ID.equals(criteriaItem.getFieldName())) {
                optIdCriteriaItem = criteriaItem;
            } else if (PROPERTY_ORG_ID.equals(criteriaItem.getFieldName())) {
                orgIdCriteriaItem = criteriaItem;
            }
        }

        List<Object> feedBackParameters = new ArrayList<Object>();
        // Detail rows all share the one requested operation, so by default they are ordered by
        // recKey alone.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(
                super.getEffectiveTemplateClass(), null,
                new CriteriaItem[]{optIdCriteriaItem, orgIdCriteriaItem}, feedBackParameters)
                + ((super.getOrderItems().length == 0) ?
                    SQLUtility.toOrderBy(new String[]{PROPERTY_REC_KEY}, new boolean[0])
                    : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = feedBackParameters.toArray();

        super.local = Master.isLocalQuery();

        feedBackParameters.clear();
    }
    private static final Log LOG = LogFactory.getLog(OptmasCostDBT.class);
    private static final String PROPERTY_ORG_ID = "orgId";
    private static final String PROPERTY_OPT_ID = "optId";
    private static final String PROPERTY_REC_KEY = "recKey";
}
