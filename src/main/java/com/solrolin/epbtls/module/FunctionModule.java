/*
 * Wires the function menu items to the header module's operations. Post, undo post, cancel and
 * undo cancel each ask the header module to move the shown document to one fixed status. Purge
 * asks for confirmation before deleting, and a listener on the header module's state events
 * switches the whole menu on and off. Each item's enabling by status stays with the menu itself.
 */
package com.solrolin.epbtls.module;

import com.solrolin.epbmsg.EpbSimpleMessenger;
import com.solrolin.epbtls.internal.FunctionMenu;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;

/**
 * Gives the status functions of the function menu their actions on the header module's
 * document: post, cancel and their undo change its status; purge deletes a cancelled document.
 * The menu is disabled while the document is edited.
 */
public class FunctionModule {

    private final FunctionMenu functionMenu;
    private final OnlineDocumentHeaderModule onlineDocumentHeaderModule;

    public FunctionModule(FunctionMenu functionMenu, OnlineDocumentHeaderModule onlineDocumentHeaderModule) {
        this.functionMenu = functionMenu;
        this.onlineDocumentHeaderModule = onlineDocumentHeaderModule;
        // Each item is mapped to the status it produces, not the one it applies to: post gives E,
        // cancel gives X, and both undo items return to A.
        addStatusAction(functionMenu.postMenuItem, FunctionMenu.STATUS_POSTED);
        addStatusAction(functionMenu.undoPostMenuItem, FunctionMenu.STATUS_ACTIVE);
        addStatusAction(functionMenu.cancelMenuItem, FunctionMenu.STATUS_CANCELLED);
        addStatusAction(functionMenu.undoCancelMenuItem, FunctionMenu.STATUS_ACTIVE);
        functionMenu.purgeMenuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Only a YES answer purges; NO or closing the dialog leaves the document as it is.
                int decision = EpbSimpleMessenger.showSimpleConfirmation(null, "Delete this document for good?", "Purge", JOptionPane.YES_NO_OPTION);
                if (decision == JOptionPane.YES_OPTION) {
                    FunctionModule.this.onlineDocumentHeaderModule.doPurge();
                }
            }
        });
        onlineDocumentHeaderModule.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The header module fires its state changes here, so the new value is the State
                // just entered; returning to VIEWING enables the menu again.
                FunctionModule.this.functionMenu.setEnabled(!OnlineDocumentHeaderModule.State.EDITING.equals(evt.getNewValue()));
            }
        });
    }

    private void addStatusAction(javax.swing.JMenuItem menuItem, final char statusFlg) {
        menuItem.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // doChangeStatus refuses while editing, for a new document or with no stored
                // document shown, and its true or false result is ignored here.
                onlineDocumentHeaderModule.doChangeStatus(Character.valueOf(statusFlg));
            }
        });
    }
}
