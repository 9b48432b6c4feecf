/*
 * Prepares the SQL statement that loads attachment rows. setup reads the generic-mode flag and the
 * application home, and builds an organisation filter. It joins the user criteria with ORs in
 * generic mode or ANDs otherwise, then combines both parts with AND. An ordering is appended, and
 * the SQL and its bound values are stored in superclass fields.
 */
package com.solrolin.app.attach;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.Enquiry;
import com.bririren.persistence.DatabaseBufferingThread;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.EpAttach;

import java.util.ArrayList;
import java.util.List;

public class EpAttachDBT extends DatabaseBufferingThread {

    @Override
    public void setup() {
        final Boolean genericMode = (Boolean) super.findValueIn(
                "genericMode",
                Enquiry.CONTEXT_NAME_ENQUIRY,
                false);
        final ApplicationHome applicationHome = super.findApplicationHome();

        // Without an application home, setup returns before assigning any statement field.
        if (applicationHome == null) {
            return;
        }

        // Both clause builders append their bound values to this list in call order. The mandatory
        // clause is built first and also comes first in the where text, so placeholders and values
        // stay aligned.
        final List<Object> feedBackParameters = new ArrayList<Object>();

        final List<CriteriaItem> mandatoryCriteriaItems = getMandatoryCriteriaItems(applicationHome);
        final String mandatoryWhere = mandatoryCriteriaItems == null || mandatoryCriteriaItems.isEmpty() ? null : SQLUtility.toClauseWithAnds(mandatoryCriteriaItems.toArray(new CriteriaItem[0]), feedBackParameters);

        if (mandatoryCriteriaItems != null) {
            mandatoryCriteriaItems.clear();
        }

        final String preloadedWhere;

        // A null flag counts as not generic, so the criteria are joined with ANDs.
        if (genericMode != null && genericMode) {
            preloadedWhere = SQLUtility.toClauseWithOrs(super.getCriteriaItems(), feedBackParameters);
        } else {
            preloadedWhere = SQLUtility.toClauseWithAnds(super.getCriteriaItems(), feedBackParameters);
        }

        final String where = SQLUtility.connectClausesWithAnds(new String[]{
            mandatoryWhere,
            preloadedWhere
        });
        // When the view supplies no order items, results fall back to ordering on recKey.
        final String sql = (SQLUtility.toSQL(
                EpAttach.class,
                null,
                where)) + (super.getOrderItems().length == 0 ? (SQLUtility.toOrderBy(
                        new String[]{
                            "recKey"
                        }, new boolean[]{
                            false
                        })) : (SQLUtility.toOrderBy(super.getOrderItems())));

        super.local = false;
        super.preparedStatementSQL = sql;
        super.preparedStatementParameters = feedBackParameters.toArray();
        feedBackParameters.clear();
    }

    private List<CriteriaItem> getMandatoryCriteriaItems(final ApplicationHome applicationHome) {
        // Limit to attachments of the current organisation or of no organisation
        final List<CriteriaItem> criteriaItems = new ArrayList<CriteriaItem>();
        // The single placeholder is bound to this orgId, and the null or empty checks need no
        // parameter of their own.
        final String orgId = applicationHome.getOrgId();
        CriteriaItem criteriaItem = new CriteriaItem("(SRC_ORG_ID = ? OR SRC_ORG_ID IS NULL OR SRC_ORG_ID = '')");
        criteriaItem.addValue(orgId);
        criteriaItems.add(criteriaItem);

        return criteriaItems;
    }

    public EpAttachDBT(Block masterBlock) {
        super(masterBlock);
    }
}
