/*
 * Builds the prepared SELECT that loads Cardactmas header rows. setup combines the mandatory
 * criteria from getMandatoryCriteriaItems with the criteria handed to the thread and adds an ORDER
 * BY. It then passes the SQL through the user access control rewrite and stores the SQL and its
 * parameters on the superclass fields. Bound values go into one list in the order their clauses
 * are built, which is also the order the clauses are joined, so placeholders and values line up.
 */
package com.solrolin.app.cardext;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Enquiry;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.Cardactmas;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.util.ArrayList;
import java.util.List;

public class CardactmasDBT extends DatabaseBufferingThread {

    public void setup() {
        Boolean genericMode = (Boolean) super.findValueIn("genericMode", Enquiry.CONTEXT_NAME_ENQUIRY, false);
        ApplicationHome applicationHome = super.findApplicationHome();
        // Without an ApplicationHome, neither SQL nor parameters are set.
        if (applicationHome == null) {
            return;
        }
        List parametersFeedBack = new ArrayList();
        String mandatoryClause;
        List<CriteriaItem> mandatoryCriteriaItems = getMandatoryCriteriaItems(applicationHome);
        if (mandatoryCriteriaItems == null || mandatoryCriteriaItems.isEmpty()) {
            mandatoryClause = null;
        } else {
            // Building a clause appends its bound values to parametersFeedBack. The mandatory
            // clause is built first and also placed first in the joined clause, which keeps the
            // parameter order right.
            mandatoryClause = SQLUtility.toClauseWithAnds(
                    mandatoryCriteriaItems.toArray(new CriteriaItem[]{}),
                    parametersFeedBack);
            mandatoryCriteriaItems.clear();
        }
        String preloadedClause;
        // In generic mode any one criterion may match (OR); otherwise all must (AND). Either way,
        // the result is then ANDed with the mandatory clause.
        if (genericMode != null && genericMode) {
            preloadedClause = SQLUtility.toClauseWithOrs(super.getCriteriaItems(), parametersFeedBack);
        } else {
            preloadedClause = SQLUtility.toClauseWithAnds(super.getCriteriaItems(), parametersFeedBack);
        }
        String clause = SQLUtility.connectClausesWithAnds(new String[]{mandatoryClause, preloadedClause});
        final ApplicationHomeVariable ahv = new ApplicationHomeVariable(applicationHome);
        ahv.setHomeAppCode("CARDEXTN");
        // Rows are sorted by docId when the view supplies no order items.
        String sql = SQLUtility.toSQL(Cardactmas.class,
                null,
                clause)
                + (super.getOrderItems().length == 0
                ? SQLUtility.toOrderBy(new String[]{"docId"}, new boolean[]{})
                : SQLUtility.toOrderBy(super.getOrderItems()));
        // The rewrite uses the "CARDEXTN" home app code, the same value as the appCode criterion.
        sql = EpbApplicationUtility.getUserAccessControlCompatibleSql(sql, ahv);
        super.local = false;
        super.preparedStatementSQL = sql;
        super.preparedStatementParameters = parametersFeedBack.toArray();
        parametersFeedBack.clear();
    }

    /**
     * Every user gets orgId = the home org and appCode = "CARDEXTN", and admins stop there. For
     * other users, a DOCLOCCONT setting of "Y" adds a raw SQL criterion bound to the user id. It
     * keeps only rows whose LOC_ID is listed for that user in EP_USER_LOC.
     */
    private List<CriteriaItem> getMandatoryCriteriaItems(ApplicationHome applicationHome) {
        List<CriteriaItem> criteriaItemList = new ArrayList<CriteriaItem>();
        String orgId = applicationHome.getOrgId();
        String userId = applicationHome.getUserId();
        CriteriaItem orgIdCi = new CriteriaItem("orgId", String.class);
        orgIdCi.setKeyWord("=");
        orgIdCi.setValue(orgId);
        criteriaItemList.add(orgIdCi);
        CriteriaItem appCodeCi = new CriteriaItem("appCode", String.class);
        appCodeCi.setKeyWord("=");
        appCodeCi.setValue("CARDEXTN");
        criteriaItemList.add(appCodeCi);
        boolean isAdmin = EpbCommonQueryUtility.isAdmin(userId);
        if (isAdmin) {
            return criteriaItemList;
        }
        //處理使用者區域設定
        String DOCLOCCONT = EpbCommonQueryUtility.getSetting("DOCLOCCONT");
        if ("Y".equals(DOCLOCCONT)) {
            CriteriaItem userLocCt = new CriteriaItem("LOC_ID IN (SELECT F.LOC_ID FROM EP_USER_LOC F WHERE F.USER_ID = ?)");
            userLocCt.addValue(userId);
            criteriaItemList.add(userLocCt);
        }
        return criteriaItemList;
    }

    public CardactmasDBT(Block block) {
        super(block);
    }
}
