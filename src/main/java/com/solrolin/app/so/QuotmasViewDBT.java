/*
 * Builds the quotation enquiry query over QuotmasView for the current user. setup combines
 * mandatory filters (organisation, status, and for non-admin users customer and location limits)
 * with the user's own criteria, orders the result, and may wrap it in the user access-control
 * rewrite. The bind values of both clause groups share one list, in placeholder order.
 */
package com.solrolin.app.so;

import com.bririren.beans.QuotmasView;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Enquiry;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.persistence.utl.BusinessUtility;
import com.solrolin.epbbns.bean.ApplicationHomeVariable;
import com.solrolin.epbett.util.EpbCommonQueryUtility;
import com.solrolin.epbtls.EpbApplicationUtility;

import java.util.ArrayList;
import java.util.List;

public class QuotmasViewDBT extends DatabaseBufferingThread {

    /**
     * Creates a new instance of QuotmasViewDBT
     */
    public QuotmasViewDBT(Block blockAnnotation) {
        super(blockAnnotation);
    }

    public void setup() {
        // genericMode is read from the enquiry context; a null value is handled like false below.
        Boolean genericMode = (Boolean) super.findValueIn("genericMode", Enquiry.CONTEXT_NAME_ENQUIRY, false);
        ApplicationHome applicationHome = super.findApplicationHome();
        // Without an application home no SQL or parameters are set, since the organisation, user
        // and settings all come from it.
        if (applicationHome == null) {
            return;
        }

        List<Object> feedBackParameters = new ArrayList();
        List<CriteriaItem> mandatoryCriteriaItems = getMandatoryCriteriaItems(applicationHome);
        String mandatoryClause;
        if (mandatoryCriteriaItems != null && !mandatoryCriteriaItems.isEmpty()) {
            // Mandatory items are rendered before the user criteria so that their bind values come
            // first in feedBackParameters, matching their place in the joined WHERE clause.
            mandatoryClause = SQLUtility.toClauseWithAnds(mandatoryCriteriaItems.toArray(new CriteriaItem[0]), feedBackParameters);
            mandatoryCriteriaItems.clear();
        } else {
            mandatoryClause = null;
        }
        String preloadedClause;
        // In generic mode the user criteria are joined with OR, so one matching field is enough;
        // otherwise every criterion must hold.
        if (genericMode != null && genericMode) {
            preloadedClause = SQLUtility.toClauseWithOrs(super.getCriteriaItems(), feedBackParameters);
        } else {
            preloadedClause = SQLUtility.toClauseWithAnds(super.getCriteriaItems(), feedBackParameters);
        }

        String whereClause = SQLUtility.connectClausesWithAnds(new String[]{mandatoryClause, preloadedClause});
        // The access-control rewrite receives a separate ApplicationHomeVariable whose home app
        // code is set to QUOTN.
        ApplicationHomeVariable modifiedApplicationHomeVariable = new ApplicationHomeVariable(applicationHome);
        modifiedApplicationHomeVariable.setHomeAppCode("QUOTN");
        String sql = SQLUtility.toSQL(QuotmasView.class, null, whereClause) + (getOrderItems().length == 0 ? SQLUtility.toOrderBy(new String[]{"docId"}, new boolean[0]) : SQLUtility.toOrderBy(getOrderItems()));
        String userAccessControlCompatibleSql;
        // When the SON setting BYPASSSECURITY is Y the SQL is used as built; any other value,
        // including null, sends it through the access-control rewrite.
        if ("Y".equals(BusinessUtility.getAppSetting("SON", applicationHome.getLocId(), applicationHome.getOrgId(), "BYPASSSECURITY"))) {
            userAccessControlCompatibleSql = sql;
        } else {
            userAccessControlCompatibleSql = EpbApplicationUtility.getUserAccessControlCompatibleSql(sql, modifiedApplicationHomeVariable);
        }
        super.local = false;
        super.preparedStatementSQL = userAccessControlCompatibleSql;
        super.preparedStatementParameters = feedBackParameters.toArray();
        feedBackParameters.clear();
    }

    /**
     * Every caller gets the organisation filter and status E, or E and F when TRNINACTIVEDOC is Y.
     * Admin users stop there; others may also get a customer clause and a location restriction.
     */
    private List<CriteriaItem> getMandatoryCriteriaItems(ApplicationHome applicationHome) {
        List<CriteriaItem> criteriaItems = new ArrayList<CriteriaItem>();
        String orgId = applicationHome.getOrgId();
        String userId = applicationHome.getUserId();
        CriteriaItem orgIdCriteriaItem = new CriteriaItem("ORG_ID = ?");
        orgIdCriteriaItem.addValue(orgId);
        criteriaItems.add(orgIdCriteriaItem);

        String trninactivdocSetting = BusinessUtility.getAppSetting("SON", applicationHome.getLocId(), applicationHome.getOrgId(), "TRNINACTIVEDOC");
        CriteriaItem statusFlgCriteriaItem = new CriteriaItem("statusFlg", Character.class);
        if ("Y".equals(trninactivdocSetting)) {
            statusFlgCriteriaItem.setKeyWord(" IN ");
            statusFlgCriteriaItem.addValue(new Character('E'));
            statusFlgCriteriaItem.addValue(new Character('F'));
        } else {
            statusFlgCriteriaItem.setKeyWord("=");
            statusFlgCriteriaItem.setValue(new Character('E'));
        }
        criteriaItems.add(statusFlgCriteriaItem);

        boolean isAdmin = EpbCommonQueryUtility.isAdmin(userId);
        if (isAdmin) {
            return criteriaItems;
        }
        if (!"Y".equals(BusinessUtility.getAppSetting("SON", applicationHome.getLocId(), applicationHome.getOrgId(), "BYPASSSECURITY"))) {
            String userControlSQL = EpbCommonQueryUtility.getUserControlCustomerCatRefCustomerClause(new ApplicationHomeVariable(applicationHome), "QUOTMAS_VIEW");
            if (userControlSQL != null && userControlSQL.length() != 0) {
                // The customer clause comes back as an SQL fragment; its first "AND " is removed
                // so it can stand alone as a criteria item.
                criteriaItems.add(new CriteriaItem(userControlSQL.replaceFirst("AND ", "")));
            }
        }

        String docloccontSetting = EpbCommonQueryUtility.getSetting("DOCLOCCONT");
        // With DOCLOCCONT set to Y, only documents from locations linked to the user in
        // EP_USER_LOC match, and the user ID is its single bind value.
        if ("Y".equals(docloccontSetting)) {
            CriteriaItem locIdCriteriaItem = new CriteriaItem("LOC_ID IN (SELECT F.LOC_ID FROM EP_USER_LOC F WHERE F.USER_ID = ?)");
            locIdCriteriaItem.addValue(userId);
            criteriaItems.add(locIdCriteriaItem);
        }

        return criteriaItems;
    }
}
