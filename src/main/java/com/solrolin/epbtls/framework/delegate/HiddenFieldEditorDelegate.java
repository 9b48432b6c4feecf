package com.solrolin.epbtls.framework.delegate;

import com.bririren.framework.EditorDelegate;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

/**
 * Edits a secret field without showing it: a password field holding the value as it is stored.
 * Clearing the field clears the value.
 */
public class HiddenFieldEditorDelegate implements EditorDelegate {

    private final String fieldName;

    public HiddenFieldEditorDelegate(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public JComponent createEditor(Object value) {
        JPasswordField passwordField = new JPasswordField(18);
        passwordField.setName(fieldName);
        passwordField.setText(value == null ? "" : value.toString());
        return passwordField;
    }

    @Override
    public Object getEditedValue(JComponent editor, Object oldValue) {
        String typed = new String(((JPasswordField) editor).getPassword());
        return typed.length() == 0 ? null : typed;
    }
}
