/*
 * Drives the USERNOADMIN application over the "usernoadmin" dataset. It checks that the admin flag
 * is read-only while the employee stays editable, that the employee name is derived through a
 * transform, that stores can be assigned and a user copied, and that password control's
 * force-change flag is set through the modal edit dialog. The dialog is answered by a SwingDriver
 * timer started just before the action and stopped in finally.
 */
package com.solrolin.app.usernoadmin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.TestDatabase;
import com.bririren.framework.TransformSupport;
import com.bririren.pst.entity.EpUser;
import com.bririren.pst.entity.EpUserPwdCont;
import com.bririren.pst.entity.EpUserStore;
import com.solrolin.app.user.SwingDriver;
import com.solrolin.epbtls.framework.action.AssignAction;
import com.solrolin.epbtls.framework.action.CopyMasterAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

public class USERNOADMINTest {

    @BeforeClass
    public static void setUpClass() {
        TestDatabase.use("usernoadmin");
    }

    @Test
    public void maintainsUsersWithoutAdminRights() throws Exception {
        USERNOADMIN app = new USERNOADMIN();
        CompoundView view = (CompoundView) app.getApplicationView();
        Block root = view.getRootBlock();
        view.search();
        List<Object> users = view.getRows(root);
        // Three users are seeded, and MARY is at index 1.
        assertEquals(3, users.size());
        EpUser mary = (EpUser) users.get(1);
        assertFalse(view.isFieldEditable(root, mary, "adminFlg"));
        assertTrue(view.isFieldEditable(root, mary, "empId"));
        String empName = null;
        // Finds the transform named "EpEmp_Name" among the root's transforms and applies it to
        // MARY with the root's value contexts; the result is the name of her employee.
        for (TransformSupport transformSupport : root.getTransformSupports()) {
            if ("EpEmp_Name".equals(transformSupport.getName())) {
                empName = (String) transformSupport.transform(mary, view.getValueContexts(root));
            }
        }
        assertEquals("Carol Wong", empName);
        // This view has seven sub-blocks, with password control at index 6, where USER has it at
        // 7.
        assertEquals(7, root.getSubBlocks().size());
        assertEquals(EpUserPwdCont.class, view.getBlock(6).getTemplateClass());

        view.selectRow(root, 1);
        Block storeBlock = view.getBlock(3);
        // The fourth AssignAction in component order handles stores; comparing its child block
        // with block 3 guards that index.
        AssignAction storeAssignAction = SwingDriver.findActions(view, AssignAction.class).get(3);
        assertEquals(storeBlock, storeAssignAction.getChildBlock());
        Map<String, Object> store = new HashMap<>();
        store.put("STORE_ID", "S02");
        assertTrue(storeAssignAction.assign(mary, Collections.singletonList(store)).isEmpty());
        // S02 lands at index 1, after the store row MARY already had.
        assertEquals("S02", ((EpUserStore) view.getRows(storeBlock).get(1)).getStoreId());

        CopyMasterAction copyAction = SwingDriver.findActions(view, CopyMasterAction.class).get(0);
        Map<String, Object> values = new HashMap<>();
        values.put("userId", "MARY2");
        values.put("name", "Mary Two");
        assertTrue(copyAction.copy(mary, values).isEmpty());
        // The copy keeps MARY's employee E01 and gets its own password-control row with both flags
        // N.
        assertEquals("E01", SwingDriver.query("SELECT EMP_ID FROM EP_USER WHERE USER_ID = 'MARY2'"));
        assertEquals("NN", SwingDriver.query("SELECT PWD_FORCE_CHANGE || PWD_LOCK_FLG FROM EP_USER_PWD_CONT WHERE USER_ID = 'MARY2'"));

        // Selecting MARY and then her password-control row again makes the edit action work on her
        // row.
        view.selectRow(root, 1);
        view.selectRow(view.getBlock(6), 0);
        List<Object> messages = new ArrayList<>();
        // The edit view is answered by ticking force-change and firing its "enter" action; any
        // other dialog has its message recorded and is disposed.
        Timer timer = SwingDriver.answerDialogs(dialog -> {
            List<EpUserPwdContEditView> editViews = SwingDriver.find(dialog, EpUserPwdContEditView.class);
            if (editViews.isEmpty()) {
                messages.add(SwingDriver.getMessage(dialog));
                dialog.dispose();
            } else {
                editViews.get(0).pwdForceChangeCheckBox.setSelected(true);
                editViews.get(0).getActionMap().get("enter").actionPerformed(null);
            }
        });
        try {
            SwingDriver.findActions(view, EpUserPwdContEditAction.class).get(0).actionPerformed(null);
        } finally {
            timer.stop();
        }
        // Only the "Done" pane was recorded, because the edit view adds no message.
        assertEquals("[Done]", messages.toString());
        assertEquals(Character.valueOf('Y'), ((EpUserPwdCont) view.getRows(view.getBlock(6)).get(0)).getPwdForceChange());
        assertEquals("Y", SwingDriver.query("SELECT PWD_FORCE_CHANGE FROM EP_USER_PWD_CONT WHERE USER_ID = 'MARY'"));
        assertEquals(0, app.close(0));
    }
}
