/*
 * Tests the WABATEMPLATE application over SmsTemplate rows with parameter and button child blocks:
 * line numbers of new child rows, defaults of new templates, copying with children, attachments,
 * status changes through named actions, and duplicate reset. setUpClass points attachment storage
 * at a temporary folder through a system property before any application is built. Status actions
 * are looked up by display name, and refusal dialogs are captured by a SwingDriver timer.
 */
package com.solrolin.app.wabatemplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.TestDatabase;
import com.bririren.pst.entity.EpAttach;
import com.bririren.pst.entity.SmsTemplate;
import com.bririren.pst.entity.SmsTemplateButton;
import com.bririren.pst.entity.SmsTemplateParam;
import com.bririren.rfc.EPBRemoteFunctionCall;
import com.solrolin.app.user.SwingDriver;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

public class WABATEMPLATETest {

    @BeforeClass
    public static void setUpClass() throws Exception {
        TestDatabase.use("wabatemplate");
        File folder = Files.createTempDirectory("attach").toFile();
        folder.deleteOnExit();
        // Every test reads this property, so attachments added during the run go into the
        // temporary folder.
        System.setProperty("com.bririren.rfc.attachmentFolder", folder.getAbsolutePath());
    }

    /**
     * Returns the first WabatemplateAction whose NAME matches; an unknown name throws, so a
     * renamed action fails the test at once.
     */
    private static WabatemplateAction statusAction(CompoundView view, String name) {
        for (WabatemplateAction action : SwingDriver.findActions(view, WabatemplateAction.class)) {
            if (name.equals(action.getValue(Action.NAME))) {
                return action;
            }
        }
        throw new IllegalArgumentException(name);
    }

    @Test
    public void maintainsTemplates() throws Exception {
        WABATEMPLATE app = new WABATEMPLATE();
        CompoundView view = (CompoundView) app.getApplicationView();
        Block root = view.getRootBlock();
        Block paramBlock = view.getBlock(0);
        Block buttonBlock = view.getBlock(1);
        view.search();
        List<Object> templates = view.getRows(root);
        // Two templates are seeded, with COUPON first, so index 1 is WELCOME.
        assertEquals(2, templates.size());
        assertEquals("COUPON", ((SmsTemplate) templates.get(0)).getSmsId());
        view.selectRow(root, 1);
        SmsTemplate welcome = (SmsTemplate) view.getRows(root).get(1);
        assertEquals(2, view.getRows(paramBlock).size());

        SmsTemplateParam param = (SmsTemplateParam) view.createRow(paramBlock);
        assertEquals("WELCOME", param.getSmsId());
        assertEquals(new BigDecimal(3), param.getLineNo());
        assertTrue(view.storeRow(paramBlock, param).isEmpty());
        assertEquals(new BigDecimal(4), ((SmsTemplateParam) view.createRow(paramBlock)).getLineNo());
        SmsTemplateButton button = (SmsTemplateButton) view.createRow(buttonBlock);
        assertEquals(new BigDecimal(2), button.getLineNo());

        // A new template starts with status A and organisation "01".
        SmsTemplate template = (SmsTemplate) view.createRow(root);
        assertEquals(Character.valueOf('A'), template.getStatusFlg());
        assertEquals("01", template.getOrgId());

        WabatemplateCopyAction copyAction = SwingDriver.findActions(view, WabatemplateCopyAction.class).get(0);
        Map<String, Object> values = new HashMap<>();
        values.put("smsId", "WELCOME2");
        values.put("whatsappTemplateId", "welcome_v2");
        assertTrue(copyAction.copy(welcome, values).isEmpty());
        // COUNT(*) comes back as a numeric type that differs by driver, so it is read through
        // Number.
        assertEquals(3, ((Number) SwingDriver.query("SELECT COUNT(*) FROM SMS_TEMPLATE_PARAM WHERE SMS_ID = 'WELCOME2'")).intValue());
        assertEquals(3, view.getRows(paramBlock).size());
        assertEquals(1, view.getRows(buttonBlock).size());

        CustomizeAttachmentAction attachmentAction = SwingDriver.findActions(view, CustomizeAttachmentAction.class).get(0);
        File file = File.createTempFile("terms", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), "terms".getBytes("UTF-8"));
        // The attachment is filed against WELCOME; once it is removed the list is empty and
        // downloading its file ID returns null.
        EpAttach epAttach = attachmentAction.addAttachment(welcome, file);
        List<Object> attachments = attachmentAction.getAttachments(welcome);
        assertEquals(1, attachments.size());
        assertEquals("WELCOME", ((EpAttach) attachments.get(0)).getSrcDocId());
        attachmentAction.removeAttachment(epAttach);
        assertTrue(attachmentAction.getAttachments(welcome).isEmpty());
        assertNull(EPBRemoteFunctionCall.downloadAttachment(epAttach.getFileId()));
        assertEquals(0, app.close(0));
    }

    @Test
    public void statusActionsFollowTheStatus() throws Exception {
        WABATEMPLATE app = new WABATEMPLATE();
        CompoundView view = (CompoundView) app.getApplicationView();
        Block root = view.getRootBlock();
        view.search();
        view.selectRow(root, 1);
        List<Object> messages = new ArrayList<>();
        Timer timer = SwingDriver.answerDialogs(dialog -> {
            messages.add(SwingDriver.getMessage(dialog));
            dialog.dispose();
        });
        try {
            // Each step is an action name and the status expected after it. From A: Submit gives
            // E, a second Submit stays E, Undo Cancel stays E, Withdraw gives A, Cancel gives C,
            // Withdraw stays C, and Undo Cancel gives A. The three steps that leave the status
            // unchanged each raise one message.
            String[][] steps = {{"Submit", "E"}, {"Submit", "E"}, {"Undo Cancel", "E"}, {"Withdraw", "A"}, {"Cancel", "C"},
                {"Withdraw", "C"}, {"Undo Cancel", "A"}};
            for (String[] step : steps) {
                statusAction(view, step[0]).actionPerformed(null);
                SmsTemplate shown = (SmsTemplate) view.getSelectedRows(root).get(0);
                assertEquals(step[0], step[1], shown.getStatusFlg().toString());
                assertEquals(step[0], step[1], SwingDriver.query("SELECT STATUS_FLG FROM SMS_TEMPLATE WHERE SMS_ID = 'WELCOME'"));
                // While the status is E, the content and parameter values are read-only and the
                // template cannot be removed.
                if ("E".equals(step[1])) {
                    assertFalse(view.isFieldEditable(root, shown, "content"));
                    assertFalse(view.isFieldEditable(view.getBlock(0), view.getRows(view.getBlock(0)).get(0), "paramValue"));
                    assertFalse(view.removeRow(root, shown));
                }
            }
        } finally {
            timer.stop();
        }
        assertEquals(3, messages.size());
        // The first refusal comes from the second Submit and names the status it needs.
        assertTrue(messages.get(0).toString(), messages.get(0).toString().contains("needs status A"));
        assertTrue(view.isFieldEditable(root, view.getSelectedRows(root).get(0), "content"));
    }

    @Test
    public void duplicatesAreReset() {
        SmsTemplateDuplicateResetter resetter = new SmsTemplateDuplicateResetter();
        SmsTemplate template = new SmsTemplate();
        template.setSmsId("WELCOME");
        template.setWhatsappTemplateId("welcome_v1");
        template.setStatusFlg('E');
        template.setLastupdateUserId("MARY");
        resetter.resetDuplicate(template, new com.bririren.framework.ValueContext[0]);
        assertNull(template.getSmsId());
        assertNull(template.getWhatsappTemplateId());
        assertNull(template.getLastupdateUserId());
        assertEquals(Character.valueOf('A'), template.getStatusFlg());
        SmsTemplateParam param = new SmsTemplateParam();
        param.setSmsId("WELCOME");
        param.setLineNo(BigDecimal.ONE);
        resetter.resetDuplicate(param, new com.bririren.framework.ValueContext[0]);
        assertEquals("WELCOME", param.getSmsId());
        assertEquals(BigDecimal.ONE, param.getLineNo());
    }
}
