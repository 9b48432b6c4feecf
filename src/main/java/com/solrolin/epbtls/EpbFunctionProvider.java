package com.solrolin.epbtls;

import com.solrolin.epbtls.internal.QueryHotKeyExecutor;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;

/**
 * Functions every form application offers through keys.
 */
public final class EpbFunctionProvider {

    /** The key that copies the bound values of a form. */
    private static final KeyStroke KEY_STROKE_SCRIPT = KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK);
    /** The key that runs the query of a form, besides Enter in its query panel. */
    private static final KeyStroke KEY_STROKE_QUERY = KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0);

    /**
     * Ctrl+Shift+S copies a script of the form's bindings to the clipboard: one line per binding,
     * "source property = value", to report what a form shows.
     */
    public static void provideScriptGenerationFunctionFor(final Container container, final BindingGroup bindingGroup) {
        JRootPane rootPane = getRootPane(container);
        if (rootPane == null) {
            return;
        }
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KEY_STROKE_SCRIPT, "generateScript");
        rootPane.getActionMap().put("generateScript", new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(generateScript(bindingGroup)), null);
            }
        });
    }

    /**
     * The script of the bindings: "source property = value" per line.
     */
    private static String generateScript(BindingGroup bindingGroup) {
        StringBuilder script = new StringBuilder();
        if (bindingGroup != null) {
            for (Binding<?, ?, ?, ?> binding : bindingGroup.getBindings()) {
                Object value = readSource(binding);
                script.append(binding.getSourceProperty()).append(" = ").append(value).append('\n');
            }
        }
        return script.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object readSource(Binding binding) {
        return binding.getSourceProperty().isReadable(binding.getSourceObject()) ? binding.getSourceProperty().getValue(binding.getSourceObject()) : null;
    }

    /**
     * Enter in the query panel and F5 anywhere in the form run the query, as the query button
     * does.
     */
    public static void provideQueryHotKey(Container container, JComponent panel, final JButton queryButton, final QueryHotKeyExecutor executor) {
        AbstractAction queryAction = new AbstractAction() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (queryButton == null || queryButton.isEnabled()) {
                    executor.executeQuery();
                }
            }
        };
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "executeQuery");
        panel.getActionMap().put("executeQuery", queryAction);
        JRootPane rootPane = getRootPane(container);
        if (rootPane != null) {
            rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KEY_STROKE_QUERY, "executeQuery");
            rootPane.getActionMap().put("executeQuery", queryAction);
        }
    }

    private static JRootPane getRootPane(Container container) {
        if (container instanceof JInternalFrame) {
            return ((JInternalFrame) container).getRootPane();
        } else if (container instanceof JDialog) {
            return ((JDialog) container).getRootPane();
        } else if (container instanceof JComponent) {
            return ((JComponent) container).getRootPane();
        }
        return null;
    }

    private EpbFunctionProvider() {
    }
}
