/*
 * Shows a modal error box over the shell frame. When a throwable is given, the message is followed
 * by its full stack trace in a read-only text area that scrolls.
 */
package com.bririren.framework;

import com.solrolin.epbfrw.EpbSharedObjects;

import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * An error box with the message and the details of the failure.
 */
public final class ErrorView {

    public static void showErrorDialog(String title, String message, Throwable throwable) {
        Object content = message;
        if (throwable != null) {
            StringWriter details = new StringWriter();
            throwable.printStackTrace(new PrintWriter(details));
            // The area is sized to 12 rows by 60 columns, so long traces scroll instead of
            // stretching the box.
            JTextArea textArea = new JTextArea(details.toString(), 12, 60);
            textArea.setEditable(false);
            content = new Object[]{message, new JScrollPane(textArea)};
        }
        JOptionPane.showMessageDialog(EpbSharedObjects.getShellFrame(), content, title, JOptionPane.ERROR_MESSAGE);
    }

    private ErrorView() {
    }
}
