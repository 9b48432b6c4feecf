package com.solrolin.epbtls.internal;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The status functions of a document form: post, cancel, their undo, purge and resequence. An
 * application shows the items its document has; the function module gives them their actions,
 * and each is enabled only for the status it applies to.
 */
public class FunctionMenu extends JMenu {

    /** Status of an active document. */
    public static final char STATUS_ACTIVE = 'A';
    /** Status of a posted document. */
    public static final char STATUS_POSTED = 'E';
    /** Status of a cancelled document. */
    public static final char STATUS_CANCELLED = 'X';
    public JMenuItem postMenuItem = new JMenuItem("Post");
    public JMenuItem undoPostMenuItem = new JMenuItem("Undo Post");
    public JMenuItem cancelMenuItem = new JMenuItem("Cancel");
    public JMenuItem undoCancelMenuItem = new JMenuItem("Undo Cancel");
    public JMenuItem purgeMenuItem = new JMenuItem("Purge");
    public JMenuItem resequenceMenuItem = new JMenuItem("Resequence");
    private Character specifiedDocumentStatusFlg;

    public FunctionMenu() {
        super("Function");
        for (JMenuItem item : new JMenuItem[]{postMenuItem, undoPostMenuItem, cancelMenuItem, undoCancelMenuItem, purgeMenuItem, resequenceMenuItem}) {
            item.setVisible(false);
            add(item);
        }
        setSpecifiedDocumentStatusFlg(null);
    }

    public Character getSpecifiedDocumentStatusFlg() {
        return specifiedDocumentStatusFlg;
    }

    /**
     * Enables the items that apply to a document of the status.
     */
    public void setSpecifiedDocumentStatusFlg(Character specifiedDocumentStatusFlg) {
        Character old = this.specifiedDocumentStatusFlg;
        this.specifiedDocumentStatusFlg = specifiedDocumentStatusFlg;
        char status = specifiedDocumentStatusFlg == null ? ' ' : specifiedDocumentStatusFlg.charValue();
        postMenuItem.setEnabled(status == STATUS_ACTIVE);
        undoPostMenuItem.setEnabled(status == STATUS_POSTED);
        cancelMenuItem.setEnabled(status == STATUS_ACTIVE);
        undoCancelMenuItem.setEnabled(status == STATUS_CANCELLED);
        purgeMenuItem.setEnabled(status == STATUS_CANCELLED);
        resequenceMenuItem.setEnabled(false);
        firePropertyChange("specifiedDocumentStatusFlg", old, specifiedDocumentStatusFlg);
    }
}
