/*
 * Fills a combo box with locations from EP_LOC, preselects the session's current org and location
 * held in EpbSharedObjects, and, on OK, moves the session to the picked location. The OK listener
 * only records the choice; the comparison and the session update run after the modal dialog
 * returns. The result is true only when a location different from the current one was confirmed.
 */
package com.solrolin.epbusl;

import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.EpLoc;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;

/**
 * Lets the user switch the session to another location.
 */
public final class LocationView {

    /**
     * Shows the locations and makes the picked one the session's.
     *
     * @param allOrgs true to offer the locations of every org, false those of the session's org
     * @return true when the session moved to another location
     */
    public static boolean showLocationDialog(Frame owner, boolean allOrgs) {
        final JDialog dialog = new JDialog(owner, "Switch location", Dialog.ModalityType.APPLICATION_MODAL);
        final JComboBox<EpLoc> locationComboBox = new JComboBox<>();
        locationComboBox.setName("locationComboBox");
        // With allOrgs every location is listed ordered by org then location, otherwise only the
        // session org's rows ordered by location; the rows come back as Object and are cast one by
        // one.
        final List<Object> epLocs = allOrgs
                ? LocalPersistence.getResultList(EpLoc.class, "SELECT ORG_ID, LOC_ID, NAME FROM EP_LOC ORDER BY ORG_ID, LOC_ID")
                : LocalPersistence.getResultList(EpLoc.class, "SELECT ORG_ID, LOC_ID, NAME FROM EP_LOC WHERE ORG_ID = ? ORDER BY LOC_ID", EpbSharedObjects.getOrgId());
        for (Object object : epLocs) {
            final EpLoc epLoc = (EpLoc) object;
            locationComboBox.addItem(epLoc);
            // Preselects the entry equal to the session's org and location; if none matches, the
            // first added item stays selected, as JComboBox selects it on the first addItem.
            if (epLoc.getOrgId().equals(EpbSharedObjects.getOrgId()) && epLoc.getLocId().equals(EpbSharedObjects.getLocId())) {
                locationComboBox.setSelectedItem(epLoc);
            }
        }
        // Shows each entry as name plus ids, e.g. "Main (01 / 02)"; a null value, as with an empty
        // list, shows as empty text.
        locationComboBox.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                final EpLoc epLoc = (EpLoc) value;
                final String text = epLoc == null ? "" : epLoc.getName() + " (" + epLoc.getOrgId() + " / " + epLoc.getLocId() + ")";
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        // Stays null on Cancel or when the window is closed, which the check below treats as no
        // switch.
        final EpLoc[] picked = new EpLoc[1];
        final JButton okButton = new JButton("OK");
        okButton.setName("okButton");
        okButton.addActionListener(e -> {
            // The selected item can be null when no location was loaded.
            picked[0] = (EpLoc) locationComboBox.getSelectedItem();
            dialog.dispose();
        });
        final JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(e -> dialog.dispose());
        final JPanel panel = new JPanel(new BorderLayout(8, 8));
        panel.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        panel.add(new JLabel("Location"), BorderLayout.WEST);
        panel.add(locationComboBox, BorderLayout.CENTER);
        final JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        panel.add(buttonPanel, BorderLayout.SOUTH);
        dialog.setContentPane(panel);
        dialog.getRootPane().setDefaultButton(okButton);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);

        final EpLoc epLoc = picked[0];
        // Nothing picked, or the current location picked again, leaves the session untouched and
        // returns false.
        if (epLoc == null || (epLoc.getOrgId().equals(EpbSharedObjects.getOrgId()) && epLoc.getLocId().equals(EpbSharedObjects.getLocId()))) {
            return false;
        }
        // Org and location are both set so the session never pairs the new location with the old
        // org.
        EpbSharedObjects.setOrgId(epLoc.getOrgId());
        EpbSharedObjects.setLocId(epLoc.getLocId());
        return true;
    }

    private LocationView() {
    }
}
