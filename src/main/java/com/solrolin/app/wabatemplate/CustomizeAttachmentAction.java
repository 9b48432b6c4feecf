/*
 * Manages the file attachments of the selected SmsTemplate through the server's remote function
 * calls, choosing its work by the mode fixed at construction. In add mode, act lets the user pick
 * a file and hands it to addAttachment, which uploads it with the template's keys. The view and
 * remove modes first load the template's EP_ATTACH rows through getAttachments. View passes those
 * rows to the attachment dialog, and remove lets the user pick one row for removeAttachment. Any
 * exception inside act is logged and shown to the user as a warning dialog.
 */
package com.solrolin.app.wabatemplate;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.SingleSelectAction;
import com.bririren.framework.View;
import com.bririren.pst.entity.EpAttach;
import com.bririren.pst.entity.SmsTemplate;
import com.bririren.rfc.EPBRemoteFunctionCall;
import com.solrolin.app.attach.AttachmentView;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The attachments of the selected template, kept by the server as EP_ATTACH rows of app
 * WABATEMPLATE and the template's recKey: mode 0 adds a chosen file, 1 shows them in the
 * attachment dialog, 2 removes one.
 */
public class CustomizeAttachmentAction extends SingleSelectAction {

    private static final Log LOG = LogFactory.getLog(CustomizeAttachmentAction.class);
    private static final int MODE_ADD = 0;
    private static final int MODE_VIEW = 1;
    private static final String[] ACTION_NAMES = {"Add Attachment", "View Attachment", "Remove Attachment"};
    private final int mode;

    public CustomizeAttachmentAction(View view, Block block, int mode) {
        super(view, block);
        this.mode = mode;
        // The mode indexes the three names, so it must be 0, 1 or 2; any other value throws
        // ArrayIndexOutOfBoundsException here.
        putValue(Action.NAME, ACTION_NAMES[mode]);
    }

    @Override
    public void act(Object beanCopyToActOn) {
        String title = (String) getValue(Action.NAME);
        try {
            SmsTemplate smsTemplate = (SmsTemplate) beanCopyToActOn;
            if (mode == MODE_ADD) {
                JFileChooser fileChooser = new JFileChooser();
                // The && short-circuits, so nothing is uploaded unless the user approved a file,
                // and Cancel ends quietly. A null return from addAttachment brings up the warning,
                // while a read or upload failure throws and reaches the catch below.
                if (fileChooser.showOpenDialog(getView()) == JFileChooser.APPROVE_OPTION && addAttachment(smsTemplate, fileChooser.getSelectedFile()) == null) {
                    JOptionPane.showMessageDialog(getView(), "The file was not stored", title, JOptionPane.WARNING_MESSAGE);
                }
                return;
            }
            // Modes 1 and 2 reach this point, and any mode other than 1 takes the remove branch.
            List<Object> attachments = getAttachments(smsTemplate);
            if (attachments.isEmpty()) {
                JOptionPane.showMessageDialog(getView(), "Template " + smsTemplate.getSmsId() + " has no attachment", title,
                        JOptionPane.INFORMATION_MESSAGE);
            } else if (mode == MODE_VIEW) {
                AttachmentView.showAttachmentDialog(getApplicationHome(), attachments, true);
            } else {
                // Each label starts with the row's recKey, so two attachments with the same name
                // still get different labels, for example "12 a.pdf" and "15 a.pdf".
                String[] names = new String[attachments.size()];
                for (int i = 0; i < names.length; i++) {
                    EpAttach epAttach = (EpAttach) attachments.get(i);
                    names[i] = epAttach.getRecKey() + " " + epAttach.getName();
                }
                Object picked = JOptionPane.showInputDialog(getView(), "Remove the attachment", title, JOptionPane.QUESTION_MESSAGE, null, names,
                        names[0]);
                if (picked != null) {
                    // The picked label is mapped back to its row by position, because names was
                    // filled in the same order as attachments.
                    removeAttachment((EpAttach) attachments.get(Arrays.asList(names).indexOf(picked)));
                }
            }
        } catch (Throwable throwable) {
            LOG.error("error acting on attachments", throwable);
            JOptionPane.showMessageDialog(getView(), throwable.getMessage(), title, JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Stores the file through the server as an attachment of the template.
     *
     * @return the stored row, or null when the server refused it
     */
    EpAttach addAttachment(SmsTemplate smsTemplate, File file) throws Exception {
        ApplicationHome applicationHome = getApplicationHome();
        EpAttach epAttach = new EpAttach();
        epAttach.setSrcAppCode(applicationHome.getAppCode());
        epAttach.setSrcOrgId(applicationHome.getOrgId());
        epAttach.setSrcLocId(applicationHome.getLocId());
        epAttach.setSrcDocId(smsTemplate.getSmsId());
        epAttach.setSrcRecKey(smsTemplate.getRecKey());
        epAttach.setFileName(file.getName());
        epAttach.setName(file.getName());
        epAttach.setCreateDate(new Date());
        epAttach.setCreateUserId(applicationHome.getUserId());
        // Files.readAllBytes loads the whole file into memory before the call is made.
        Properties reply = EPBRemoteFunctionCall.uploadAttachment(applicationHome.getOrgId(), applicationHome.getUserId(), epAttach,
                Files.readAllBytes(file.toPath()));
        if (!EPBRemoteFunctionCall.isPositiveResponse(reply)) {
            LOG.error("attachment not stored: " + reply);
            return null;
        }
        // The reply's REC_KEY and FILE_ID are copied into the row, so the caller gets back the
        // server's keys. If REC_KEY is missing, new BigDecimal throws NullPointerException.
        epAttach.setRecKey(new BigDecimal(reply.getProperty("REC_KEY")));
        epAttach.setFileId(reply.getProperty("FILE_ID"));
        return epAttach;
    }

    /**
     * The attachments of the template, oldest first.
     */
    List<Object> getAttachments(SmsTemplate smsTemplate) {
        // The rows are matched on the current app code and the template's recKey, which are the
        // same values addAttachment writes as SRC_APP_CODE and SRC_REC_KEY.
        List<Object> attachments = EPBRemoteFunctionCall.pullEntities("SELECT * FROM EP_ATTACH WHERE SRC_APP_CODE = ? AND SRC_REC_KEY = ? ORDER BY REC_KEY",
                new Object[]{getApplicationHome().getAppCode(), smsTemplate.getRecKey()}, EpAttach.class);
        // A null result becomes an empty list, so act can test isEmpty without checking for null.
        return attachments == null ? new ArrayList<Object>() : attachments;
    }

    /**
     * Removes the attachment's row and file through the server.
     */
    void removeAttachment(EpAttach epAttach) throws Exception {
        ApplicationHome applicationHome = getApplicationHome();
        Properties reply = EPBRemoteFunctionCall.deleteAttachment(applicationHome.getOrgId(), applicationHome.getUserId(), epAttach);
        if (!EPBRemoteFunctionCall.isPositiveResponse(reply)) {
            // Throwing here lets act's catch show the server's MSG text to the user.
            throw new IllegalStateException("The attachment was not removed: " + reply.getProperty("MSG"));
        }
    }
}
