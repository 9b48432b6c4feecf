/*
 * Builds a modal dialog for editing one row of a block in place: one labelled editor per visible
 * field except recKey, an optional pick-list button, and a label for derived values. A plain text
 * field commits on Enter or focus loss through commit, which writes the parsed value into the row
 * and runs the view's automators when it changed; refresh then redraws the text fields and derived
 * labels from the row. OK commits every field in order and asks the view to store the row, closing
 * only when nothing is refused; Cancel just disposes, and values already committed stay in the
 * row.
 */
package com.bririren.framework;

import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.lov.LOVBean;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The form in which one row of a block is entered: a field per property, a pick-list button where
 * the block has a list for the field, and the derived values of its transforms beside it.
 */
class RowForm extends JDialog {

    private final CompoundView view;
    private final Block block;
    private final Object row;
    /**
     * Insertion order is the form's order, so store commits fields top to bottom.
     */
    private final Map<String, JComponent> editors = new LinkedHashMap<>();
    /**
     * Every shown field gets a label even when no transform has it as its source; refresh sets
     * such labels to empty text.
     */
    private final Map<String, JLabel> transformLabels = new LinkedHashMap<>();

    private RowForm(CompoundView view, Block block, Object row) {
        super(SwingUtilities.getWindowAncestor(view), block.getTemplateClass().getSimpleName(), ModalityType.APPLICATION_MODAL);
        this.view = view;
        this.block = block;
        this.row = row;
        JPanel fieldPanel = new JPanel(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(2, 4, 2, 4);
        constraints.anchor = GridBagConstraints.WEST;
        int y = 0;
        for (final String fieldName : BlockPanel.getFieldNames(block.getTemplateClass())) {
            if ("recKey".equals(fieldName) || !view.isFieldVisible(block, fieldName)) {
                continue;
            }
            // Editability is decided once, when the form is built; commit skips disabled editors,
            // so a read-only field is never written back.
            boolean editable = view.isFieldEditable(block, row, fieldName);
            EditorDelegate editorDelegate = block.getEditorDelegate(fieldName);
            // A delegate's editor starts with the row's current value, while a plain text field
            // starts empty and is filled by refresh.
            JComponent editor = editorDelegate != null ? editorDelegate.createEditor(EntityMapper.getValue(row, fieldName)) : new JTextField(18);
            editor.setName(fieldName);
            editor.setEnabled(editable);
            // Only plain text fields commit while the user types; an editor made by a delegate is
            // read back only when OK commits all fields.
            if (editor instanceof JTextField && editorDelegate == null) {
                ((JTextField) editor).addActionListener(e -> fieldChanged(fieldName));
                editor.addFocusListener(new FocusAdapter() {
                    @Override
                    public void focusLost(FocusEvent e) {
                        fieldChanged(fieldName);
                    }
                });
            }
            editors.put(fieldName, editor);
            constraints.gridx = 0;
            constraints.gridy = y++;
            fieldPanel.add(new JLabel(fieldName), constraints);
            constraints.gridx = 1;
            fieldPanel.add(editor, constraints);
            final LOVBean lovBean = block.getLOVBean(fieldName);
            if (lovBean != null) {
                JButton lovButton = new JButton("...");
                lovButton.setName(fieldName + ".lov");
                // The pick-list button follows the field's editability, so a read-only field
                // cannot be changed through it either.
                lovButton.setEnabled(editable);
                lovButton.addActionListener(e -> pick(fieldName, lovBean));
                constraints.gridx = 2;
                fieldPanel.add(lovButton, constraints);
            }
            JLabel transformLabel = new JLabel();
            transformLabels.put(fieldName, transformLabel);
            constraints.gridx = 3;
            fieldPanel.add(transformLabel, constraints);
        }
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> store());
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dispose());
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        getContentPane().add(new JScrollPane(fieldPanel), BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        refresh();
        pack();
        // Packs to the preferred size, then adds 20 pixels of width and caps the size at 760 by
        // 640; for example, a packed 800 by 500 form becomes 760 by 500.
        setSize(Math.min(getWidth() + 20, 760), Math.min(getHeight(), 640));
        setLocationRelativeTo(view);
    }

    static void showRowForm(CompoundView view, Block block, Object row) {
        // setVisible on an application-modal dialog blocks until the dialog is disposed, so the
        // caller resumes only after the form closes.
        new RowForm(view, block, row).setVisible(true);
    }

    private void refresh() {
        ValueContext[] valueContexts = view.getValueContexts(block);
        for (Map.Entry<String, JComponent> entry : editors.entrySet()) {
            // Editors made by a delegate keep their own state and are not rewritten from the row
            // here.
            if (entry.getValue() instanceof JTextField && block.getEditorDelegate(entry.getKey()) == null) {
                ((JTextField) entry.getValue()).setText(format(EntityMapper.getValue(row, entry.getKey())));
            }
        }
        for (Map.Entry<String, JLabel> entry : transformLabels.entrySet()) {
            List<String> texts = new ArrayList<>();
            // Every transform whose source is this field adds its non-null value, and the values
            // are joined by single spaces; for example, "12" and "Smith" show as "12 Smith".
            for (TransformSupport transformSupport : block.getTransformSupports()) {
                if (entry.getKey().equals(transformSupport.getSourceFieldName())) {
                    Object value = transformSupport.transform(row, valueContexts);
                    if (value != null) {
                        texts.add(value.toString());
                    }
                }
            }
            entry.getValue().setText(String.join(" ", texts));
        }
    }

    private static String format(Object value) {
        if (value instanceof Date) {
            // A date shows as year-month-day with no time of day, and null shows as empty text.
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value == null ? "" : value.toString();
    }

    /**
     * Takes the text of a field into the row and runs the automators of the field; a text left as
     * shown keeps the row's value.
     */
    private boolean commit(String fieldName) {
        JComponent editor = editors.get(fieldName);
        // A disabled editor counts as a successful commit, so store goes on to the next field.
        if (!editor.isEnabled()) {
            return true;
        }
        EditorDelegate editorDelegate = block.getEditorDelegate(fieldName);
        Object oldValue = EntityMapper.getValue(row, fieldName);
        Object value;
        try {
            if (editorDelegate != null) {
                value = editorDelegate.getEditedValue(editor, oldValue);
            } else {
                String text = ((JTextField) editor).getText().trim();
                // Comparing with the formatted old value keeps unchanged text from being parsed
                // again, so a date with a time of day is not cut down to its day and null stays
                // null when the text is left empty.
                value = text.equals(format(oldValue).trim()) ? oldValue
                        : EntityMapper.convert(text, EntityMapper.getProperty(row.getClass(), fieldName).getPropertyType());
            }
        } catch (RuntimeException ex) {
            // Any runtime failure of the conversion or of the delegate leaves the row untouched
            // and returns false, which stops store and skips refresh.
            JOptionPane.showMessageDialog(this, fieldName + ": not a valid value", getTitle(), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        EntityMapper.setValue(row, fieldName, value);
        // The value is set even when it is equal, but automators run only on a real change, with
        // null compared safely on both sides.
        if (value == null ? oldValue != null : !value.equals(oldValue)) {
            view.automate(block, row, fieldName);
        }
        return true;
    }

    private void fieldChanged(String fieldName) {
        // The form is refreshed only after a successful commit, so invalid text stays in the field
        // for the user to correct.
        if (commit(fieldName)) {
            refresh();
        }
    }

    private void pick(String fieldName, LOVBean lovBean) {
        Object[] keys = LOVViewBuilder.showLOVDialog(fieldName, lovBean, view.getValueContexts(block), false, null,
                new Object[]{EntityMapper.getValue(row, fieldName)}, false, this);
        // A null or empty result from the pick-list dialog changes nothing; otherwise only the
        // first key is used.
        if (keys != null && keys.length != 0) {
            ((JTextField) editors.get(fieldName)).setText(keys[0] == null ? "" : keys[0].toString());
            // The chosen key goes through the same commit as typed text, so it is converted to the
            // property type and triggers automators.
            fieldChanged(fieldName);
        }
    }

    private void store() {
        for (String fieldName : editors.keySet()) {
            // The first field that fails to convert stops the store before the view sees the row.
            if (!commit(fieldName)) {
                return;
            }
        }
        // An empty list of refusals closes the dialog. Otherwise the form is redrawn, because the
        // commits may have run automators, and each refusal's description is shown on its own line
        // while the dialog stays open.
        List<Validation> refusals = view.storeRow(block, row);
        if (refusals.isEmpty()) {
            dispose();
        } else {
            List<String> messages = new ArrayList<>();
            for (Validation validation : refusals) {
                messages.add(validation.getResultDescription());
            }
            refresh();
            JOptionPane.showMessageDialog(this, String.join("\n", messages), getTitle(), JOptionPane.WARNING_MESSAGE);
        }
    }
}
