/*
 * Drives the attachment application against the attach test database, with a temporary folder as
 * the attachment store. It covers listing attachments by org, adding one through the toolbar's add
 * action, viewing it and saving it back, and the rule for when viewing is enabled. Actions that
 * open a dialog are run directly: whenShown, started just before, polls for the dialog holding an
 * AttachmentView, runs the test's checks on it and closes it, and once the action returns the test
 * rethrows whatever those checks threw. findAction and collect locate toolbar actions by their
 * Action name.
 */
package com.solrolin.app.attach;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.EnquiryViewBuilder;
import com.bririren.framework.TestDatabase;
import com.bririren.pst.entity.EpAttach;

import java.awt.Window;
import java.io.File;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JToolBar;
import javax.swing.Timer;

import org.junit.BeforeClass;
import org.junit.Test;

public class ATTACHTest {

    /**
     * Temporary folder set as the attachment folder for every test in the class; the test file and
     * its copy are written here too.
     */
    private static File folder;

    @BeforeClass
    public static void setUpClass() throws Exception {
        TestDatabase.use("attach");
        folder = Files.createTempDirectory("attach-test").toFile();
        System.setProperty("com.bririren.rfc.attachmentFolder", folder.getPath());
    }

    /**
     * Runs the consumer on the attachment view of the next dialog shown, then closes the dialog;
     * what it throws is kept in the failure.
     */
    private static void whenShown(final Consumer<AttachmentView> consumer, final AtomicReference<Throwable> failure) {
        // A Swing timer that polls every 50 ms on the EDT while the action's dialog is up.
        final Timer timer = new Timer(50, null);
        timer.addActionListener(e -> {
            for (Window window : Window.getWindows()) {
                // Only a showing dialog whose content pane is an AttachmentView is handled.
                if (window.isShowing() && window instanceof JDialog && ((JDialog) window).getContentPane() instanceof AttachmentView) {
                    // Stopping before the consumer runs keeps the next tick from handling the same
                    // dialog again.
                    timer.stop();
                    try {
                        consumer.accept((AttachmentView) ((JDialog) window).getContentPane());
                    } catch (Throwable throwable) {
                        // Failures are stored instead of thrown, because a throw inside the timer
                        // would not reach the test's thread.
                        failure.set(throwable);
                    }
                    // The dialog is closed whether the checks passed or not, which lets the action
                    // return.
                    window.dispose();
                }
            }
        });
        timer.start();
    }

    private static Action findAction(CompoundView view, String name) {
        // Toolbars anywhere in the view are collected first. Buttons are then looked up only as
        // direct children of each toolbar.
        List<JToolBar> toolBars = new ArrayList<>();
        collect(view, toolBars);
        for (JToolBar toolBar : toolBars) {
            for (java.awt.Component component : toolBar.getComponents()) {
                if (component instanceof javax.swing.AbstractButton && ((javax.swing.AbstractButton) component).getAction() != null
                        && name.equals(((javax.swing.AbstractButton) component).getAction().getValue(Action.NAME))) {
                    return ((javax.swing.AbstractButton) component).getAction();
                }
            }
        }
        throw new AssertionError("no action " + name);
    }

    private static void collect(java.awt.Container container, List<JToolBar> toolBars) {
        for (java.awt.Component component : container.getComponents()) {
            // A toolbar is added but not searched for nested toolbars.
            if (component instanceof JToolBar) {
                toolBars.add((JToolBar) component);
            } else if (component instanceof java.awt.Container) {
                collect((java.awt.Container) component, toolBars);
            }
        }
    }

    @Test
    public void addsListsAndShowsAttachments() throws Throwable {
        ATTACH attach = new ATTACH();
        CompoundView view = (CompoundView) attach.getApplicationView();
        Block block = view.getRootBlock();
        view.search();
        List<Object> rows = view.getRows(block);
        // org 01 and no org, newest first; the other org's row is left out
        List<BigDecimal> recKeys = new ArrayList<>();
        // The asserts check newest-first order, 9013 before 9011 before 9010, and that 9012 is
        // missing.
        for (Object row : rows) {
            recKeys.add(((EpAttach) row).getRecKey());
        }
        assertTrue(recKeys.indexOf(new BigDecimal(9013)) >= 0 && recKeys.indexOf(new BigDecimal(9013)) < recKeys.indexOf(new BigDecimal(9011)));
        assertTrue(recKeys.indexOf(new BigDecimal(9011)) < recKeys.indexOf(new BigDecimal(9010)));
        assertFalse(recKeys.contains(new BigDecimal(9012)));

        final File file = new File(folder, "notes.txt");
        // The bytes of this file are compared at the end with the copy the view saves.
        Files.write(file.toPath(), "card stock list".getBytes("UTF-8"));
        AtomicReference<Throwable> failure = new AtomicReference<>();
        whenShown(attachmentView -> {
            try {
                // The new attachment's file id starts with ATT.
                assertEquals("ATT", attachmentView.addAttachment(file, "Stock notes").getFileId().substring(0, 3));
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }, failure);
        findAction(view, "Add attachment").actionPerformed(null);
        if (failure.get() != null) {
            throw failure.get();
        }

        view.search();
        // There is one row more than in the first search, and the added row sorts first.
        assertEquals(rows.size() + 1, view.getRows(block).size());
        EpAttach added = (EpAttach) view.getRows(block).get(0);
        assertEquals("Stock notes", added.getName());
        // The new row takes the session org 01.
        assertEquals("01", added.getSrcOrgId());

        Action showAction = findAction(view, "View attachment");
        // Viewing stays disabled until a row is selected.
        assertFalse(showAction.isEnabled());
        view.selectRow(block, 0);
        assertTrue(showAction.isEnabled());
        final File copy = new File(folder, "copy.txt");
        whenShown(attachmentView -> {
            try {
                // The dialog lists one attachment, which keeps the original file name notes.txt.
                assertEquals(1, attachmentView.getAttachments().size());
                assertEquals("notes.txt", attachmentView.getAttachments().get(0).getFileName());
                attachmentView.saveAttachment(attachmentView.getAttachments().get(0), copy);
            } catch (Exception ex) {
                throw new IllegalStateException(ex);
            }
        }, failure);
        showAction.actionPerformed(null);
        if (failure.get() != null) {
            throw failure.get();
        }
        // The saved copy matches the original byte for byte.
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(0, attach.close(0));
    }

    @Test
    public void viewNeedsOneSavedRowAndSearchMatchesParts() throws Exception {
        ATTACH attach = new ATTACH();
        CompoundView view = (CompoundView) attach.getApplicationView();
        ShowAttachmentAction action = new ShowAttachmentAction(view, view.getRootBlock());
        EpAttach epAttach = new EpAttach();
        // No rec key, or -1, disables viewing; 0 enables it.
        assertFalse(action.furtherCheckEnabled(epAttach));
        epAttach.setRecKey(new BigDecimal(-1));
        assertFalse(action.furtherCheckEnabled(epAttach));
        epAttach.setRecKey(BigDecimal.ZERO);
        assertTrue(action.furtherCheckEnabled(epAttach));

        // A LIKE criterion on fileName with the value gift; exactly one seeded row matches.
        CriteriaItem criteriaItem = new CriteriaItem("fileName", String.class);
        criteriaItem.setKeyWord(" LIKE ");
        criteriaItem.setValue("gift");
        EnquiryViewBuilder.queryWithPreloaded(view, Collections.singleton(criteriaItem));
        assertEquals(1, view.getRows(view.getRootBlock()).size());

        // a row whose file the server does not hold reads back nothing
        EpAttach seeded = (EpAttach) view.getRows(view.getRootBlock()).get(0);
        assertNull(new AttachmentView(attach.getApplicationHome(), null, true).saveAttachment(seeded, new File(folder, "none")));
        assertEquals(0, attach.close(0));
    }
}
