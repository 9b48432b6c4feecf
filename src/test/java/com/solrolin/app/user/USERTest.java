/*
 * Exercises the USER application through its CompoundView: searching, creating and storing users,
 * assigning locations and roles, copying a user, editing password control in a modal dialog, and
 * hiding grids through settings read from the database. Each test builds a fresh application over
 * the "user" dataset chosen once in setUpClass. It drives the view by calling its methods and then
 * checks both the view's rows and the stored tables through SwingDriver.query. Dialogs are
 * answered by a SwingDriver timer that is started before the action that opens them and stopped in
 * finally. The tests that change password-control rows or settings put them back in finally.
 */
package com.solrolin.app.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririren.beans.ExpoDevice;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.EditorDelegate;
import com.bririren.framework.TestDatabase;
import com.bririren.framework.Validation;
import com.bririren.persistence.lov.LOVBeanMarks;
import com.bririren.pst.entity.EpUser;
import com.bririren.pst.entity.EpUserKeyLog;
import com.bririren.pst.entity.EpUserLoc;
import com.bririren.pst.entity.EpUserLocRole;
import com.bririren.pst.entity.EpUserPwdCont;
import com.bririren.pst.entity.EpUserShop;
import com.solrolin.epbtls.EpbApplicationUtility;
import com.solrolin.epbtls.framework.action.AssignAction;
import com.solrolin.epbtls.framework.action.CopyMasterAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

public class USERTest {

    @BeforeClass
    public static void setUpClass() {
        TestDatabase.use("user");
    }

    /**
     * Collects the IDs of the rows loaded in the root block, in view order, so the whole list can
     * be compared as one string such as "[ADMIN, MARY]".
     */
    private static List<String> userIds(CompoundView view) {
        List<String> userIds = new ArrayList<>();
        for (Object row : view.getRows(view.getRootBlock())) {
            userIds.add(((EpUser) row).getUserId());
        }
        return userIds;
    }

    @Test
    public void maintainsUsers() throws Exception {
        USER app = new USER();
        CompoundView view = (CompoundView) app.getApplicationView();
        Block root = view.getRootBlock();
        view.search();
        // The search finds exactly ADMIN and MARY in this order; the later selectRow(root, 1)
        // calls rely on MARY, and after JANE is added on JANE, sitting at index 1.
        assertEquals("[ADMIN, MARY]", userIds(view).toString());
        // The getBlock indexes below are positions under the default display settings; the
        // password-control test reuses index 7.
        assertEquals(EpUserLoc.class, view.getBlock(0).getTemplateClass());
        assertEquals(EpUserKeyLog.class, view.getBlock(5).getTemplateClass());
        assertEquals(ExpoDevice.class, view.getBlock(6).getTemplateClass());
        assertEquals(EpUserPwdCont.class, view.getBlock(7).getTemplateClass());
        // Selecting MARY loads her child rows, so blocks 1 and 2 then hold her CASHIER role and
        // SH01 shop.
        view.selectRow(root, 1);
        assertEquals("CASHIER", ((EpUserLocRole) view.getRows(view.getBlock(1)).get(0)).getRoleId());
        assertEquals("SH01", ((EpUserShop) view.getRows(view.getBlock(2)).get(0)).getShopId());
        // The password renderer masks MARY's stored value as eight asterisks.
        assertEquals("********", root.getRendererDelegate("userPwd").render(((EpUser) view.getRows(root).get(1)).getUserPwd()));

        // A new root row comes filled with defaults: status A, both flags N, charset "eng", and
        // the password encoded from "123".
        EpUser user = (EpUser) view.createRow(root);
        assertEquals(Character.valueOf('A'), user.getStatusFlg());
        assertEquals(Character.valueOf('N'), user.getAdminFlg());
        assertEquals(Character.valueOf('N'), user.getRockeyFlg());
        assertEquals("eng", user.getCharSet());
        assertEquals(EpbApplicationUtility.getEncodedPassword("123"), user.getUserPwd());
        user.setUserId("JANE DOE");
        user.setName("Jane");
        // The space in "JANE DOE" breaks the ID rule tested in userIdRule, so storeRow reports it
        // as a single refusal in the returned list and throws nothing.
        List<Validation> refusals = view.storeRow(root, user);
        assertEquals(1, refusals.size());
        assertTrue(refusals.get(0).getResultDescription().startsWith("userId may hold only"));
        user.setUserId("JANE");
        // The password is set through the field's editor delegate, as typed text, so the row gets
        // the encoded form of "jane", which the next query confirms in the table.
        EditorDelegate passwordEditor = root.getEditorDelegate("userPwd");
        JComponent editor = passwordEditor.createEditor(user.getUserPwd());
        ((JPasswordField) editor).setText("jane");
        user.setUserPwd((String) passwordEditor.getEditedValue(editor, user.getUserPwd()));
        assertTrue(view.storeRow(root, user).isEmpty());
        assertEquals(EpbApplicationUtility.getEncodedPassword("jane"), SwingDriver.query("SELECT USER_PWD FROM EP_USER WHERE USER_ID = 'JANE'"));
        // Storing the new user also stores a password-control row with both force-change and lock
        // flags N; "||" joins the two flags so one query checks both.
        assertEquals("NN", SwingDriver.query("SELECT PWD_FORCE_CHANGE || PWD_LOCK_FLG FROM EP_USER_PWD_CONT WHERE USER_ID = 'JANE'"));
        user.setName("Jane Chan");
        // The second store updates the same row, and the new search lists JANE between ADMIN and
        // MARY, so index 1 now means JANE.
        assertTrue(view.storeRow(root, user).isEmpty());
        view.search();
        assertEquals("[ADMIN, JANE, MARY]", userIds(view).toString());

        view.selectRow(root, 1);
        // findActions walks the component tree in the order the components were added; here the
        // first AssignAction handles locations and the second handles roles, so these indexes
        // follow the layout.
        AssignAction locAssignAction = SwingDriver.findActions(view, AssignAction.class).get(0);
        Map<String, Object> loc02 = new HashMap<>();
        loc02.put("LOC_ID", "02");
        loc02.put("LOGIN_FLG", "Y");
        // assign takes the parent row and a list of maps keyed by column name; an empty result
        // means no refusals. The new location row takes JANE's ID, and the "Y" string comes back
        // as the character 'Y'.
        assertTrue(locAssignAction.assign(view.getRows(root).get(1), Collections.singletonList(loc02)).isEmpty());
        EpUserLoc epUserLoc = (EpUserLoc) view.getRows(view.getBlock(0)).get(0);
        assertEquals("JANE", epUserLoc.getUserId());
        assertEquals(Character.valueOf('Y'), epUserLoc.getLoginFlg());
        AssignAction roleAssignAction = SwingDriver.findActions(view, AssignAction.class).get(1);
        // The role list-of-values query, filtered on "MANAGER", supplies the rows to assign; JANE
        // then has two roles, with MANAGER second.
        assertTrue(roleAssignAction.assign(view.getRows(root).get(1), LOVBeanMarks.LOCROLE().query(root.getValueContexts(), "MANAGER")).isEmpty());
        assertEquals(2, view.getRows(view.getBlock(1)).size());
        assertEquals("MANAGER", ((EpUserLocRole) view.getRows(view.getBlock(1)).get(1)).getRoleId());

        CopyMasterAction copyAction = SwingDriver.findActions(view, CopyMasterAction.class).get(0);
        Map<String, Object> values = new HashMap<>();
        values.put("userId", "JANE2");
        values.put("name", "Jane Two");
        // copy takes the source row and the values to override; the copy becomes the selected root
        // row, keeps JANE's encoded password and has ADMIN as its creator.
        assertTrue(copyAction.copy(view.getRows(root).get(1), values).isEmpty());
        EpUser copy = (EpUser) view.getSelectedRows(root).get(0);
        assertEquals("JANE2", copy.getUserId());
        assertEquals(user.getUserPwd(), copy.getUserPwd());
        assertEquals("ADMIN", copy.getCreateUserId());
        // The copy gets its own password-control row with both flags N.
        assertEquals("NN", SwingDriver.query("SELECT PWD_FORCE_CHANGE || PWD_LOCK_FLG FROM EP_USER_PWD_CONT WHERE USER_ID = 'JANE2'"));
        assertTrue(view.removeRow(root, copy));
        // Once the row is removed the query finds no row and so returns null.
        assertNull(SwingDriver.query("SELECT NAME FROM EP_USER WHERE USER_ID = 'JANE2'"));
        assertEquals(0, app.close(0));
    }

    @Test
    public void passwordControlChangesOnlyOnAnOkReply() throws Exception {
        USER app = new USER();
        CompoundView view = (CompoundView) app.getApplicationView();
        view.search();
        view.selectRow(view.getRootBlock(), 1);
        Block pwdContBlock = view.getBlock(7);
        view.selectRow(pwdContBlock, 0);
        EpUserPwdContEditAction editAction = SwingDriver.findActions(view, EpUserPwdContEditAction.class).get(0);
        List<Object> messages = new ArrayList<>();
        // The handler tells the dialogs apart: the edit view is answered by recording the user
        // name, flipping the lock box and firing its "enter" action, while any other dialog is an
        // option pane whose message is recorded before it is disposed.
        Timer timer = SwingDriver.answerDialogs(dialog -> {
            List<EpUserPwdContEditView> editViews = SwingDriver.find(dialog, EpUserPwdContEditView.class);
            if (editViews.isEmpty()) {
                messages.add(SwingDriver.getMessage(dialog));
                dialog.dispose();
            } else {
                messages.add(editViews.get(0).userNameTextField.getText());
                editViews.get(0).pwdLockFlgCheckBox.setSelected(!editViews.get(0).pwdLockFlgCheckBox.isSelected());
                editViews.get(0).getActionMap().get("enter").actionPerformed(null);
            }
        });
        try {
            editAction.actionPerformed(null);
            // Two dialogs appeared in order: the edit view showing "Mary Lau", then a pane with
            // the message "Done".
            assertEquals("[Mary Lau, Done]", messages.toString());
            // Flipping the seeded N gives Y both in the view's row and in the table.
            assertEquals(Character.valueOf('Y'), ((EpUserPwdCont) view.getRows(pwdContBlock).get(0)).getPwdLockFlg());
            assertEquals("Y", SwingDriver.query("SELECT PWD_LOCK_FLG FROM EP_USER_PWD_CONT WHERE USER_ID = 'MARY'"));

            // the server no longer has the row: unlocking is answered NOT_FOUND and the row stays locked
            SwingDriver.update("DELETE FROM EP_USER_PWD_CONT WHERE USER_ID = 'MARY'");
            view.selectRow(pwdContBlock, 0);
            editAction.actionPerformed(null);
            // This time only the edit view appeared, with no "Done" pane after it.
            assertEquals("[Mary Lau, Done, Mary Lau]", messages.toString());
            assertEquals(Character.valueOf('Y'), ((EpUserPwdCont) view.getRows(pwdContBlock).get(0)).getPwdLockFlg());
        } finally {
            timer.stop();
            // MERGE keyed on REC_KEY puts MARY's row back with both flags N whether the test
            // stopped before or after the delete.
            SwingDriver.update("MERGE INTO EP_USER_PWD_CONT (REC_KEY, USER_ID, PWD_FORCE_CHANGE, PWD_LOCK_FLG) KEY (REC_KEY) VALUES (8828, 'MARY', 'N', 'N')");
        }
    }

    @Test
    public void displaySettingsHideGridsAndCrossOrgListsAllOrgs() throws Exception {
        // One statement serves every USER setting; its first parameter is the value and the second
        // the setting ID.
        String settingSql = "UPDATE EP_APP_SETTING SET SET_STRING = ? WHERE APP_CODE = 'USER' AND SETTING_ID = ?";
        // Hiding the device and key-log grids and changing DISPEPUSERLOC leaves six sub-blocks,
        // with EpUserLoc moved behind StoremasUser, as the expected order below shows.
        SwingDriver.update(settingSql, "N", "DISPDEVICE");
        SwingDriver.update(settingSql, "N", "DISPEPUSERKEYLOG");
        SwingDriver.update(settingSql, "9", "DISPEPUSERLOC");
        SwingDriver.update("UPDATE EP_SYS_SETTING SET SET_STRING = 'Y' WHERE SETTING_ID = 'DOCORGCONT'");
        try {
            USER app = new USER();
            CompoundView view = (CompoundView) app.getApplicationView();
            List<Class<?>> shown = new ArrayList<>();
            for (Block block : view.getRootBlock().getSubBlocks()) {
                shown.add(block.getTemplateClass());
            }
            assertEquals("[EpUserLocRole, EpUserShop, EpUserStore, StoremasUser, EpUserLoc, EpUserPwdCont]",
                    shown.toString().replace("class com.bririren.pst.entity.", ""));
            view.search();
            view.selectRow(view.getRootBlock(), 0);
            List<Object> shopIds = new ArrayList<>();
            // The handler records every value in the first column of the first table in the
            // dialog, selects all its rows and clicks the OK button.
            Timer timer = SwingDriver.answerDialogs(dialog -> {
                JTable table = SwingDriver.find(dialog, JTable.class).get(0);
                for (int i = 0; i < table.getRowCount(); i++) {
                    shopIds.add(table.getValueAt(i, 0));
                }
                table.selectAll();
                for (JButton button : SwingDriver.find(dialog, JButton.class)) {
                    if ("OK".equals(button.getText())) {
                        button.doClick();
                    }
                }
            });
            try {
                AssignAction shopAssignAction = SwingDriver.findActions(view, AssignAction.class).get(1);
                // With the location grid moved, the second AssignAction is the shop one; this
                // check guards that index.
                assertEquals(EpUserShop.class, shopAssignAction.getChildBlock().getTemplateClass());
                shopAssignAction.actionPerformed(null);
            } finally {
                timer.stop();
            }
            // With DOCORGCONT set to Y the list must offer both SH01 and SH09; the whole list is
            // the failure message, so a failure shows what was offered.
            assertTrue(shopIds.toString(), shopIds.contains("SH01") && shopIds.contains("SH09"));
            List<Object> assigned = new ArrayList<>();
            for (Object row : view.getRows(view.getBlock(1))) {
                assigned.add(((EpUserShop) row).getShopId());
            }
            // Every offered shop must now be a row in the shop block.
            assertTrue(assigned.containsAll(shopIds));
        } finally {
            // Puts back the values 7, 6, 1 and N used by the other tests.
            SwingDriver.update(settingSql, "7", "DISPDEVICE");
            SwingDriver.update(settingSql, "6", "DISPEPUSERKEYLOG");
            SwingDriver.update(settingSql, "1", "DISPEPUSERLOC");
            SwingDriver.update("UPDATE EP_SYS_SETTING SET SET_STRING = 'N' WHERE SETTING_ID = 'DOCORGCONT'");
        }
    }

    @Test
    public void userIdRule() {
        UserIdValidator validator = new UserIdValidator();
        EpUser epUser = new EpUser();
        for (String userId : new String[]{null, "", "MARY", "mary.lau_2-b", "A2345678901234567890123456789012"}) {
            epUser.setUserId(userId);
            assertNull(userId, validator.validate(epUser, null));
        }
        for (String userId : new String[]{"MARY LAU", "MARY^=^", "A23456789012345678901234567890123", "MÄRY"}) {
            epUser.setUserId(userId);
            assertEquals(userId, 2, validator.validate(epUser, null).getResultLevel());
        }
    }
}
