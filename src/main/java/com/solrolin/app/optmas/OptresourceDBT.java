/*
 * Builds the prepared SQL, its parameter array and the local-query flag for loading Optresource
 * rows, choosing one of two query shapes in setup. When the master context's searching block is
 * templated on Optresource, the master path limits rows to the application home's organization and
 * adds the block's own criteria. Otherwise the detail path keys rows by the optId and orgId
 * criteria passed down from a parent record. Both paths fill the same inherited fields:
 * preparedStatementSQL, preparedStatementParameters and local.
 */
package com.solrolin.app.optmas;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Master;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.Optresource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class OptresourceDBT extends DatabaseBufferingThread{

    private static final Log LOG = LogFactory.getLog(OptresourceDBT.class);
    private static final String PROPERTY_ORG_ID = "orgId";
    private static final String PROPERTY_OPT_ID = "optId";
    private static final String PROPERTY_REC_KEY = "recKey";
    
    public OptresourceDBT(Block block){
        super(block);
    }
    
    @Override
    public void setup(){
        // The cast and the getTemplateClass call assume a searchingBlock is present in the master
        // context. A template class of exactly Optresource selects the master path; any other
        // template selects the detail path.
        Block searchingBlock = (Block) super.findValueIn("searchingBlock", Master.CONTEXT_NAME_MASTER, false);
        if(searchingBlock.getTemplateClass() == Optresource.class){
            setupForMaster();
        }else{
            setupForDetail();
        }
    }

    private void setupForMaster() {
        ApplicationHome applicationHome = super.findApplicationHome();
        Boolean genericMode = (Boolean) super.findValueIn("genericMode", Master.CONTEXT_NAME_MASTER, false);
        List<Object> parameters = new ArrayList<>();
        String mandatoryClause;
        // Without an application home, the mandatory clause becomes NEVER_TRUE, so no row can
        // match instead of rows from every organization.
        if(applicationHome != null){                    
            List<CriteriaItem> criteriaItems = new ArrayList<>();
          
            {
                CriteriaItem criteriaItem = new CriteriaItem(PROPERTY_ORG_ID, String.class);
                criteriaItem.setKeyWord("=");
                criteriaItem.setValue((applicationHome.getOrgId()));
                criteriaItem.setIncludingNull(false);
                criteriaItems.add(criteriaItem);
                                    
            }
            
            CriteriaItem[] criteriaItemsArray = criteriaItems.toArray(new CriteriaItem[0]);
            // Values for the mandatory clause go into parameters first, so their placeholders come
            // before those of the preloaded clause in the combined SQL. Building the clauses in
            // another order would misalign the values.
            mandatoryClause = SQLUtility.toClauseWithAnds(criteriaItemsArray, parameters);
            criteriaItems.clear();
            Arrays.fill(criteriaItemsArray, null);
        }else{
            mandatoryClause = SQLUtility.toClauseWithAnds(new CriteriaItem[]{CriteriaItem.NEVER_TRUE}, parameters);
        }
        String preloadedClause;
        // In generic mode the block's criteria are joined with OR, so any one match is enough;
        // otherwise all must match. Either way, the result is ANDed with the organization clause.
        if(genericMode != null && genericMode){
            preloadedClause = SQLUtility.toClauseWithOrs(super.getCriteriaItems(), parameters);
        }else{
            preloadedClause = SQLUtility.toClauseWithAnds(super.getCriteriaItems(), parameters);
        }
        String combinedClause = SQLUtility.connectClausesWithAnds(new String[]{mandatoryClause, preloadedClause});
        // When the block has no order items, rows sort by optId and then recKey, with an empty
        // direction array.
        super.preparedStatementSQL = SQLUtility.toSQL(super.getEffectiveTemplateClass(), null, combinedClause)                                
                                     +(super.getOrderItems().length == 0
                                      ? SQLUtility.toOrderBy(new String[]{PROPERTY_OPT_ID, PROPERTY_REC_KEY}, new boolean[0])
                                      : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = parameters.toArray();
        super.local = Master.isLocalQuery();
        parameters.clear();
    }
    
    private void setupForDetail() {
        // Each key starts as NEVER_TRUE, so a missing optId or orgId criterion makes the detail
        // query return no rows. If a field appears more than once, the last occurrence wins.
        CriteriaItem optIdCriteriaItem = CriteriaItem.NEVER_TRUE;
        CriteriaItem orgIdCriteriaItem = CriteriaItem.NEVER_TRUE;        
        for(CriteriaItem criteriaItem : super.getCriteriaItems()){
            if(PROPERTY_OPT_ID.equals(criteriaItem.getFieldName())){
                optIdCriteriaItem = criteriaItem;                
            }else if(PROPERTY_ORG_ID.equals(criteriaItem.getFieldName())){
                orgIdCriteriaItem = criteriaItem;
            }
        }
        List<Object> feedBackParameters = new ArrayList<>();
        // Unless the block supplies order items, detail rows sort by recKey alone.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(super.getEffectiveTemplateClass(), null, new CriteriaItem[]{optIdCriteriaItem, orgIdCriteriaItem}, feedBackParameters)
                                     +(super.getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{PROPERTY_REC_KEY}, new boolean[0]): SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = feedBackParameters.toArray();
        super.local = Master.isLocalQuery();
        feedBackParameters.clear();
        
    }    
}
