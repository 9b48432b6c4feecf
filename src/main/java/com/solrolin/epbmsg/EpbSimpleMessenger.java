package com.solrolin.epbmsg;

import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Plain message and confirmation dialogs over the shell's frame.
 */
public final class EpbSimpleMessenger {

    public static void showSimpleMessage(String message) {
        showSimpleMessage(message, null);
    }

    public static void showSimpleMessage(String message, String title) {
        JOptionPane.showMessageDialog(EpbSharedObjects.getShellFrame(), message, title, JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * @param optionType one of the option types of JOptionPane
     * @return the answer, as the option values of JOptionPane
     */
    public static int showSimpleConfirmation(Component parent, String message, String title, int optionType) {
        return JOptionPane.showConfirmDialog(parent == null ? EpbSharedObjects.getShellFrame() : parent, message, title, optionType);
    }

    private EpbSimpleMessenger() {
    }
}
