/*
 * Builds a clause over EpAttach from the selected row and pulls the matching attachments through a
 * remote call, ordered by recKey. The clause selects by rec key, optionally narrowed by app code,
 * or else by app code and document id. The entities are then handed to the attachment dialog.
 * Field values come through the private getValue, which treats a null field name, a null value and
 * blank text alike as absent. The enabling check uses the same rule.
 */
package com.solrolin.epbtls.framework.action;

import com.bririren.framework.Block;
import com.bririren.framework.ErrorView;
import com.bririren.framework.SingleSelectAction;
import com.bririren.framework.View;
import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.SQLUtility;
import com.bririren.pst.entity.EpAttach;
import com.bririren.rfc.EPBRemoteFunctionCall;
import com.solrolin.app.attach.AttachmentView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shows the attachments of the document of the selected row in the attachment dialog: those
 * whose SRC_REC_KEY is the row's rec key, or, for a row without one, those of its app code and
 * document id.
 */
public class ShowAttachmentAction extends SingleSelectAction {

    private static final Log LOG = LogFactory.getLog(ShowAttachmentAction.class);
    private final String appCodeFieldName;
    private final String docIdFieldName;
    private final String recKeyFieldName;

    /**
     * The attachments of the document whose rec key is the row's recKey.
     */
    public ShowAttachmentAction(View view, Block block) {
        // Neither app code nor doc id field is set, so only the rec key path can apply.
        this(view, block, null, null, "recKey");
    }

    /**
     * The attachments of the document named by the fields of the row.
     */
    public ShowAttachmentAction(View view, Block block, String appCodeFieldName, String docIdFieldName, String recKeyFieldName) {
        super(view, block);
        this.appCodeFieldName = appCodeFieldName;
        this.docIdFieldName = docIdFieldName;
        this.recKeyFieldName = recKeyFieldName;
        putValue(Action.NAME, "View Attachment");
    }

    @Override
    public boolean furtherCheckEnabled(Object bean) {
        // Enabled when the row has a rec key, or when it has both an app code and a document id.
        return getValue(bean, recKeyFieldName) != null || (getValue(bean, appCodeFieldName) != null && getValue(bean, docIdFieldName) != null);
    }

    @Override
    public void act(Object beanCopyToActOn) {
        try {
            List<Object> parameters = new ArrayList<>();
            Object recKey = getValue(beanCopyToActOn, recKeyFieldName);
            String clause;
            // A rec key takes precedence; the document id is then not used.
            if (recKey != null) {
                clause = "SRC_REC_KEY = ?";
                // The key is rebuilt as a BigDecimal from its text. Non-numeric text throws
                // NumberFormatException, which the catch below reports.
                parameters.add(new BigDecimal(recKey.toString()));
                // With an app code field configured and filled, the rec key match is narrowed to
                // that source application.
                if (getValue(beanCopyToActOn, appCodeFieldName) != null) {
                    clause += " AND SRC_APP_CODE = ?";
                    parameters.add(getValue(beanCopyToActOn, appCodeFieldName));
                }
            } else {
                clause = "SRC_APP_CODE = ? AND SRC_DOC_ID = ?";
                parameters.add(getValue(beanCopyToActOn, appCodeFieldName));
                parameters.add(getValue(beanCopyToActOn, docIdFieldName));
            }
            // Parameters are bound in the order they were added, matching the order of the
            // placeholders in the clause.
            String sql = SQLUtility.toSQL(EpAttach.class, null, clause) + SQLUtility.toOrderBy(new String[]{"recKey"}, new boolean[0]);
            List<Object> entities = EPBRemoteFunctionCall.pullEntities(sql, parameters.toArray(), EpAttach.class);
            AttachmentView.showAttachmentDialog(getApplicationHome(), entities, true);
        } catch (Throwable throwable) {
            LOG.error("error showing attachments", throwable);
            ErrorView.showErrorDialog("View Attachment", "Error showing attachments: " + throwable.getMessage(), throwable);
        }
    }

    private static Object getValue(Object bean, String fieldName) {
        Object value = fieldName == null ? null : EntityMapper.getValue(bean, fieldName);
        // Blank text counts as no value: "   " returns null, just as a missing field does.
        return value == null || value.toString().trim().length() == 0 ? null : value;
    }
}
