package com.bririren.framework;

import com.solrolin.epbfrw.EpbSharedObjects;

import javax.swing.JOptionPane;

/**
 * A message box; the type is a JOptionPane message type.
 */
public final class MessageView {

    public static void showMessageDialog(String title, String message, int type) {
        JOptionPane.showMessageDialog(EpbSharedObjects.getShellFrame(), message, title, type);
    }

    private MessageView() {
    }
}
