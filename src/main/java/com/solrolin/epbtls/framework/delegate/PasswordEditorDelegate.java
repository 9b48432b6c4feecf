package com.solrolin.epbtls.framework.delegate;

import com.solrolin.epbtls.EpbApplicationUtility;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

/**
 * Edits a login password: the field starts empty, a typed password is stored in its encoded form
 * (EpbApplicationUtility.getEncodedPassword, the form the login compares with), and an empty field
 * keeps the stored password.
 */
public class PasswordEditorDelegate extends HiddenFieldEditorDelegate {

    public PasswordEditorDelegate(String fieldName) {
        super(fieldName);
    }

    @Override
    public JComponent createEditor(Object value) {
        return super.createEditor(null);
    }

    @Override
    public Object getEditedValue(JComponent editor, Object oldValue) {
        String typed = new String(((JPasswordField) editor).getPassword());
        return typed.length() == 0 ? oldValue : EpbApplicationUtility.getEncodedPassword(typed);
    }
}
