/*
 * Keeps one flag and a list of components that follow it. setEditable pushes the new value to
 * every registered component and then fires an editable property change. addComponent applies the
 * current value at once, so a component registered late still matches. The flag starts false, so
 * components registered before any setEditable become read-only or disabled.
 */
package com.solrolin.epbbns.bean;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.jdesktop.swingx.JXDatePicker;

/**
 * A bound flag, "editable", that the registered components follow: text components and date
 * pickers become editable or read-only, other components enabled or disabled.
 */
public class BooleanBean {

    private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
    private final List<JComponent> components = new ArrayList<JComponent>();
    private boolean editable;

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        boolean oldEditable = this.editable;
        this.editable = editable;
        for (JComponent component : components) {
            apply(component);
        }
        // Listeners hear of the change only after the components are updated;
        // PropertyChangeSupport fires nothing when the old and new values are equal.
        changeSupport.firePropertyChange("editable", oldEditable, editable);
    }

    /**
     * Registers a component and sets it to the current state at once.
     */
    public void addComponent(JComponent component) {
        components.add(component);
        apply(component);
    }

    private void apply(JComponent component) {
        // Date pickers get both setEditable and setEnabled, so a read-only picker is also
        // disabled; other non-text components are only enabled or disabled.
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).setEditable(editable);
        } else if (component instanceof JXDatePicker) {
            ((JXDatePicker) component).setEditable(editable);
            ((JXDatePicker) component).setEnabled(editable);
        } else {
            component.setEnabled(editable);
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        changeSupport.removePropertyChangeListener(listener);
    }
}
