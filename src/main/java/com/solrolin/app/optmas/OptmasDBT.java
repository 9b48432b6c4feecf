/*
 * Builds the prepared SQL and parameters for loading operation rows. The query is always limited
 * to the home organisation's orgId and narrowed by the user's criteria, which are ANDed in normal
 * mode and ORed in generic mode. It then stores the SQL, the parameters and the local flag on the
 * superclass.
 */
package com.solrolin.app.optmas;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Master;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.Optmas;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Logical class of OPTMAS_DBT.
 */
public class OptmasDBT extends DatabaseBufferingThread{

    /**
     * Constructor.
     * @param DATABASE_BUFFERING_THREAD
     */
    public OptmasDBT(Block DATABASE_BUFFERING_THREAD) {
        super(DATABASE_BUFFERING_THREAD);
    }

    @Override
    public void setup() {
        ApplicationHome applicationHome = super.findApplicationHome();
        Boolean genericMode = (Boolean) super.findValueIn("genericMode", Master.CONTEXT_NAME_MASTER, false);
        
        //Filter by application home
        List<Object> parameters = new ArrayList<Object>();
        String mandatoryClause;
        // With no application home the mandatory clause is NEVER_TRUE, so nothing loads instead of
        // rows from every organisation.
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
        // Either way the preloaded clause is then ANDed with the org filter, so generic mode only
        // widens the match within the home organisation.
        if (genericMode != null && genericMode) {
            preloadedClause = SQLUtility.toClauseWithOrs(super.getCriteriaItems(), parameters);
        } else {
            preloadedClause = SQLUtility.toClauseWithAnds(super.getCriteriaItems(), parameters);
        }
        String combinedClause = SQLUtility.connectClausesWithAnds(new String[]{mandatoryClause, preloadedClause});
        
        // The table comes from Optmas.class directly rather than the effective template class, and
        // rows sort by optId unless order items are given.
        super.preparedStatementSQL = SQLUtility.toSQL(Optmas.class, null, combinedClause)
                + ((super.getOrderItems().length == 0) ? SQLUtility.toOrderBy(new String[]{"optId"}, new boolean[0]) : SQLUtility.toOrderBy(super.getOrderItems()));
        // Parameters are in the order they were appended: the org value first, then those of the
        // preloaded criteria.
        super.preparedStatementParameters = parameters.toArray();
        
        super.local = Master.isLocalQuery();
        
        parameters.clear();
    }
    
    private static final Log LOG = LogFactory.getLog(OptmasDBT.class);
    private static final String PROPERTY_ORG_ID = "orgId";

}
