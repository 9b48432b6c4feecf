package com.bririren.framework;

import javax.swing.JComponent;

/**
 * Edits the value of a field with its own component.
 */
public interface EditorDelegate {

    JComponent createEditor(Object value);

    /**
     * The value the editor holds, as it is to be stored.
     */
    Object getEditedValue(JComponent editor, Object oldValue);
}
