/*
 * Adds New, Copy and Edit buttons for the root block's documents to this panel. It puts New Line,
 * Edit Line and Delete Line buttons into the tab of each line block, and files every button under
 * a function number so setFunctionAvailable can switch them together. Each action except New
 * starts from getSelectedDocument, which demands exactly one selected document. Edit and every
 * line action also pass isChangeable. Forms open through showRowForm with a new row, a duplicate,
 * or a copy from EntityMapper.copy.
 */
package com.solrolin.epbtls.framework;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.EnquiryViewBuilder;
import com.bririren.framework.NotNullValidator;
import com.bririren.framework.Validator;
import com.bririren.framework.View;
import com.bririren.framework.ValueContextUtility;
import com.bririren.persistence.DatabaseDefaultsApplier;
import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.utl.BusinessUtility;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * The standard functions on the documents of an enquiry's root block: 0 New document, 1 Copy
 * document, 2 Edit document. Editing also offers New, Edit and Delete on the lines of the
 * selected document, in the tab of each line block (a sub-block whose rows point at the
 * document by masRecKey); New is left out where the form can't fill a required field of the
 * line. Only an active document takes changes.
 */
public class DocumentStandardFunctionPanel extends JPanel {

    /**
     * The function numbers key functionComponents and are what setFunctionAvailable takes.
     */
    public static final int FUNCTION_NEW = 0;
    public static final int FUNCTION_COPY = 1;
    public static final int FUNCTION_EDIT = 2;
    private final CompoundView view;
    private final Block rootBlock;
    /**
     * A function may own several components: FUNCTION_EDIT gathers the document Edit button and
     * every line button.
     */
    private final Map<Integer, List<JComponent>> functionComponents = new HashMap<>();

    public DocumentStandardFunctionPanel(View view) {
        super(new FlowLayout(FlowLayout.LEFT, 2, 0));
        setOpaque(false);
        // The view must be a CompoundView, or construction fails with a ClassCastException.
        this.view = (CompoundView) view;
        this.rootBlock = this.view.getRootBlock();
        addButton(FUNCTION_NEW, new AbstractAction("New") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // New needs no selection.
                DocumentStandardFunctionPanel.this.view.showRowForm(rootBlock, newDocument());
            }
        });
        addButton(FUNCTION_COPY, new AbstractAction("Copy") {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object document = getSelectedDocument();
                if (document != null) {
                    // Copy does not call isChangeable, so a document that isn't active can still
                    // be copied; copyDocument makes the copy active.
                    DocumentStandardFunctionPanel.this.view.showRowForm(rootBlock, copyDocument(document));
                }
            }
        });
        addButton(FUNCTION_EDIT, new AbstractAction("Edit") {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object document = getSelectedDocument();
                if (document != null && isChangeable(document)) {
                    DocumentStandardFunctionPanel.this.view.showRowForm(rootBlock, EntityMapper.copy(document));
                }
            }
        });
        // Only sub-blocks whose template class DocumentSupport.isLineClass accepts get line
        // buttons.
        for (Block lineBlock : rootBlock.getSubBlocks()) {
            if (DocumentSupport.isLineClass(lineBlock.getTemplateClass())) {
                installLineFunctions(lineBlock);
            }
        }
    }

    private void addButton(int function, Action action) {
        JButton button = new JButton(action);
        // Names follow the action, as in "document.Copy".
        button.setName("document." + action.getValue(Action.NAME));
        add(button);
        functionComponents.computeIfAbsent(function, key -> new ArrayList<>()).add(button);
    }

    private void installLineFunctions(final Block lineBlock) {
        Action newLineAction = new AbstractAction("New Line") {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object document = getSelectedDocument();
                if (document != null && isChangeable(document)) {
                    view.showRowForm(lineBlock, newLine(lineBlock, document));
                }
            }
        };
        Action editLineAction = new AbstractAction("Edit Line") {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object document = getSelectedDocument();
                List<Object> lines = view.getSelectedRows(lineBlock);
                // More or fewer than one selected line ends here without a message. isChangeable
                // comes last, so its message only shows once a single line is selected.
                if (document != null && lines.size() == 1 && isChangeable(document)) {
                    view.showRowForm(lineBlock, EntityMapper.copy(lines.get(0)));
                }
            }
        };
        Action deleteLineAction = new AbstractAction("Delete Line") {
            @Override
            public void actionPerformed(ActionEvent e) {
                Object document = getSelectedDocument();
                List<Object> lines = view.getSelectedRows(lineBlock);
                // The checks short-circuit: the question is asked only after they pass, removeRow
                // runs only on Yes, and the message shows only when removeRow returns false.
                if (document != null && lines.size() == 1 && isChangeable(document)
                        && JOptionPane.showConfirmDialog(view, "Delete the selected line?", "Delete Line", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION
                        && !view.removeRow(lineBlock, lines.get(0))) {
                    JOptionPane.showMessageDialog(view, "The line can not be deleted");
                }
            }
        };
        for (Action action : new Action[]{newLineAction, editLineAction, deleteLineAction}) {
            // Edit Line and Delete Line are always installed; only New Line depends on the
            // required fields.
            if (action == newLineAction && !canFillRequiredFields(lineBlock)) {
                continue;
            }
            JButton button = new JButton(action);
            button.setName(lineBlock.getTemplateClass().getSimpleName() + "." + action.getValue(Action.NAME));
            // Line buttons go into the line block's tab through EnquiryViewBuilder, not into this
            // panel.
            EnquiryViewBuilder.installComponent(view, lineBlock, button);
            functionComponents.computeIfAbsent(FUNCTION_EDIT, key -> new ArrayList<>()).add(button);
        }
    }

    /**
     * Whether each field that must not be empty can be typed in: none of them is read-only.
     */
    private static boolean canFillRequiredFields(Block lineBlock) {
        for (Validator validator : lineBlock.getValidators()) {
            // Only the first field of each NotNullValidator is checked.
            if (validator instanceof NotNullValidator && lineBlock.isReadOnlyFieldName(validator.getAssociatedFieldNames()[0])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows or hides a function.
     */
    public void setFunctionAvailable(int function, boolean available) {
        // An unknown function number finds an empty list, so the call does nothing; visible and
        // enabled move together.
        for (JComponent component : functionComponents.getOrDefault(function, new ArrayList<>())) {
            component.setVisible(available);
            component.setEnabled(available);
        }
    }

    /**
     * A new active document of the home's org, location and user, dated today; a root block
     * without defaults of its own gets those of the database.
     */
    public Object newDocument() {
        Object document = view.createRow(rootBlock);
        // Database defaults are applied only when the root block has no defaults applier of its
        // own.
        if (rootBlock.getDefaultsApplier() == null) {
            new DatabaseDefaultsApplier().applyDefaults(document, view.getValueContexts(rootBlock));
        }
        // The root block's value contexts must hold an application home, or the next line throws a
        // NullPointerException.
        ApplicationHome applicationHome = ValueContextUtility.findApplicationHome(rootBlock.getValueContexts());
        // Fields already filled, for example by defaults, are kept; only null ones get these
        // values.
        setIfEmpty(document, "orgId", applicationHome.getOrgId());
        setIfEmpty(document, "locId", applicationHome.getLocId());
        setIfEmpty(document, "userId", applicationHome.getUserId());
        setIfEmpty(document, "docDate", BusinessUtility.today());
        setIfEmpty(document, DocumentSupport.PROPERTY_STATUS_FLG, DocumentSupport.STATUS_ACTIVE);
        return document;
    }

    /**
     * A copy of the document to be stored as a new active one, dated today, whose docId is yet
     * to be given.
     */
    public Object copyDocument(Object document) {
        Object copy = view.duplicateRow(rootBlock, document);
        // These are overwritten whatever the source held, while fields such as orgId and locId
        // keep the source's values.
        EntityMapper.setValue(copy, "docId", null);
        EntityMapper.setValue(copy, "docDate", BusinessUtility.today());
        EntityMapper.setValue(copy, DocumentSupport.PROPERTY_STATUS_FLG, DocumentSupport.STATUS_ACTIVE);
        return copy;
    }

    /**
     * A new line of the document in the line block, with the block's defaults.
     */
    public Object newLine(Block lineBlock, Object document) {
        Object line = view.createRow(lineBlock);
        // DocumentSupport.linkLine ties the line to the given document.
        DocumentSupport.linkLine(document, line);
        return line;
    }

    private static void setIfEmpty(Object bean, String propertyName, Object value) {
        // Only null counts as empty; an empty string is kept.
        if (EntityMapper.getValue(bean, propertyName) == null) {
            EntityMapper.setValue(bean, propertyName, value);
        }
    }

    private Object getSelectedDocument() {
        List<Object> documents = view.getSelectedRows(rootBlock);
        // Both no selection and several selected rows show the message and return null, which
        // every caller treats as stop.
        if (documents.size() != 1) {
            JOptionPane.showMessageDialog(view, "Select one document first");
            return null;
        }
        return documents.get(0);
    }

    private boolean isChangeable(Object document) {
        // Any document that isn't active is refused with a message giving its name and status
        // name.
        if (DocumentSupport.isActive(document)) {
            return true;
        }
        JOptionPane.showMessageDialog(view, DocumentSupport.getDocumentName(document) + " is "
                + DocumentSupport.getStatusName(document, rootBlock.getValueContexts()) + ": it can not be changed");
        return false;
    }
}
