package com.solrolin.app.user;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Master;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.EpUserPwdCont;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EpUserPwdContDBT extends DatabaseBufferingThread {

    /**
     * The searching block's template class decides the query. EpUserPwdCont itself gets the master
     * query; any other class gets the per-user detail query.
     */
    public void setup() {
        Block searchingBlock = (Block) super.findValueIn("searchingBlock", Master.CONTEXT_NAME_MASTER, false);
        if (searchingBlock.getTemplateClass() == EpUserPwdCont.class) {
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
        // Without an application home, a NEVER_TRUE criterion is added, so the query returns no
        // rows instead of every row.
        if (applicationHome != null) {
            mandatoryClause = null;
        } else {
            mandatoryClause = SQLUtility.toClauseWithAnds(new CriteriaItem[]{CriteriaItem.NEVER_TRUE}, parameters);
        }
        String preloadedClause;
        // In generic mode the criteria are ORed, so any one match is enough. Otherwise all of them
        // must hold. A null flag counts as not generic.
        if (genericMode == null || !genericMode) {
            preloadedClause = SQLUtility.toClauseWithAnds(super.getCriteriaItems(), parameters);
        } else {
            preloadedClause = SQLUtility.toClauseWithOrs(super.getCriteriaItems(), parameters);
        }
        String combinedClause = SQLUtility.connectClausesWithAnds(new String[]{mandatoryClause, preloadedClause});
        // With no order items, rows are sorted by userId.
        super.preparedStatementSQL = SQLUtility.toSQL(
                super.getEffectiveTemplateClass(),
                null, combinedClause)
                + (super.getOrderItems().length == 0
                ? SQLUtility.toOrderBy(new String[]{PROPERTY_USER_ID}, new boolean[0])
                : SQLUtility.toOrderBy(super.getOrderItems()));
        // The parameters were collected while the clauses were built, so their order matches the
        // placeholders in the SQL.
        super.preparedStatementParameters = parameters.toArray();
        super.local = false;
        // toArray already made a separate array, so clearing the list does not empty the stored
        // parameters.
        parameters.clear();
    }

    private void setupForDetail() {
        // This starts as NEVER_TRUE, so if no userId criterion is given the detail query returns
        // nothing. Only the first userId criterion is used, and all other criteria are ignored.
        CriteriaItem userIdCriteriaItem = CriteriaItem.NEVER_TRUE;
        for (CriteriaItem criteriaItem : super.getCriteriaItems()) {
            if (PROPERTY_USER_ID.equals(criteriaItem.getFieldName())) {
                userIdCriteriaItem = criteriaItem;
                break;
            }
        }
        List<Object> feedBackParameters = new ArrayList<Object>();
        // With no order items, detail rows are sorted by recKey.
        super.preparedStatementSQL = SQLUtility.toSQLWithAnds(
                super.getEffectiveTemplateClass(),
                null,
                new CriteriaItem[]{userIdCriteriaItem},
                feedBackParameters) + (super.getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{PROPERTY_REC_KEY}, new boolean[0]) : SQLUtility.toOrderBy(super.getOrderItems()));
        super.preparedStatementParameters = feedBackParameters.toArray();
        super.local = false;
        feedBackParameters.clear();
    }

    private static final Log LOG = LogFactory.getLog(EpUserPwdContDBT.class);
    private static final String PROPERTY_REC_KEY = "recKey";
    private static final String PROPERTY_USER_ID = "userId";

    public EpUserPwdContDBT(Block block) {
        super(block);
    }
}
