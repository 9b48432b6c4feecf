/*
 * Action on a selected attachment row that reloads that record by its key and opens it in the
 * attachment dialog. act receives the selected bean, reads its recKey and pulls the matching
 * EpAttach entities through a remote call. It passes them to the dialog with the true flag, where
 * the add action passes null and false. furtherCheckEnabled adds the rule that the row's recKey
 * must be present and not negative.
 */
package com.solrolin.app.attach;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.BundleControl;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.SingleSelectAction;
import com.bririren.framework.View;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.EpAttach;
import com.bririren.rfc.EPBRemoteFunctionCall;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ShowAttachmentAction extends SingleSelectAction {

    @Override
    public void act(Object beanCopyToActOn) {
        try {
            ApplicationHome applicationHome = super.getApplicationHome();
            final String appCode = applicationHome.getAppCode();
            // The key is read as text and placed straight into the where text. For recKey 15 the
            // base clause is REC_KEY = 15, and no parameter is bound for it.
            final String recKey = BeanUtils.getProperty(beanCopyToActOn, PROPERTY_REC_KEY);
            final String basicWhereClause = "REC_KEY = " + recKey;
            final CriteriaItem criteriaItem = null;

            final List<Object> feedBackParameters = new ArrayList<Object>();
            final String addOnWhereClause;

            if (criteriaItem != null) {
                addOnWhereClause = SQLUtility.toClauseWithOrs(new CriteriaItem[] {
                            criteriaItem
                        }, feedBackParameters);
            } else {
                addOnWhereClause = "";
            }


            final String fullWhereClause = SQLUtility.connectClausesWithOrs(
                new String[]{
                    basicWhereClause,
                    addOnWhereClause
                });
            final String sql = SQLUtility.toSQL(EpAttach.class, null,fullWhereClause) + SQLUtility.toOrderBy(new String[]{PROPERTY_REC_KEY}, new boolean[0]);
            LOG.debug("SQL: " + sql);
            LOG.debug("parameters: " + feedBackParameters);

            // A null result ends the action without opening the dialog. Any exception here or
            // earlier is caught and logged below.
            final List<Object> entities = EPBRemoteFunctionCall.pullEntities(sql, feedBackParameters.toArray(), EpAttach.class);

            feedBackParameters.clear();

            if (entities == null) {
                return;
            }
            AttachmentView.showAttachmentDialog(applicationHome, entities, true);
        } catch (Throwable throwable) {
            LOG.error("error acting", throwable);
        }
    }

    @Override
    public boolean furtherCheckEnabled(Object bean) {
        try {
            // The property may be read up to three times. A BigInteger is converted to BigDecimal,
            // and any other non-BigDecimal type raises ClassCastException, which the catch turns
            // into false.
            final BigDecimal recKey = PropertyUtils.getProperty(bean, PROPERTY_REC_KEY) instanceof BigInteger ? // the key may come back as BigInteger
                    new BigDecimal((BigInteger)PropertyUtils.getProperty(bean, PROPERTY_REC_KEY)) : 
                    (BigDecimal) PropertyUtils.getProperty(bean, PROPERTY_REC_KEY);
            // Enabled only for a non-null key at or above zero. For example, 7 and 0 enable the
            // action, while -1 and null disable it.
            return (recKey == null ? false : recKey.compareTo(BigDecimal.ZERO) < 0 ? false : true);
        } catch (Exception ex) {
            LOG.error("error further checking enabled", ex);
            return false;
        }
    }

    private void postInit() {
        putValue(AbstractAction.NAME, bundle.getString("ACTION_VIEW_ATTACHMENT"));
        putValue(AbstractAction.SMALL_ICON, new ImageIcon(getClass().getResource("/com/solrolin/epbtls/internal/resources/view16.png")));
    }
    private static final Log LOG = LogFactory.getLog(ShowAttachmentAction.class);
    private final static String PROPERTY_REC_KEY = "recKey";
    private final ResourceBundle bundle = ResourceBundle.getBundle("attach", BundleControl.getLibBundleControl());

    /**
     * Field initializers run right after super returns, so the bundle is ready when postInit reads
     * it.
     */
    public ShowAttachmentAction(View compoundView, Block block) {
        super(compoundView, block);
        postInit();
    }
}
