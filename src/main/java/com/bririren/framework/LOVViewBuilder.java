/*
 * Three ways to open a pick list, each building on the next. The keys form calls the rows form and
 * keeps only each row's key column. The rows form builds a modal dialog, runs the first query and
 * then blocks until the dialog closes. Two runnables share the dialog's state: search fills the
 * rows list, and confirm fills the picked list and sets the confirmed flag that decides the
 * result.
 */
package com.bririren.framework;

import com.bririren.persistence.lov.LOVBean;
import com.solrolin.epbfrw.EpbSharedObjects;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The pick-list dialog: a filter, the rows of the list, OK and Cancel.
 */
public final class LOVViewBuilder {

    /**
     * Shows the list and returns the keys of the picked rows, or null on cancel.
     */
    public static Object[] showLOVDialog(String title, LOVBean lovBean, ValueContext[] valueContexts, boolean multiSelection,
            String initialFilterString, Object[] recoveringSelectionKeys) {
        // No parent is passed, so the shell frame becomes the owner.
        return showLOVDialog(title, lovBean, valueContexts, multiSelection, initialFilterString, recoveringSelectionKeys, false, null);
    }

    /**
     * Shows the list over the parent component; the dialog takes no options beyond those of
     * the shorter form, so the flag before the parent is not read.
     */
    public static Object[] showLOVDialog(String title, LOVBean lovBean, ValueContext[] valueContexts, boolean multiSelection,
            String initialFilterString, Object[] recoveringSelectionKeys, boolean reserved, Component parentComponent) {
        List<Map<String, Object>> rows = showLOVRowsDialog(title, lovBean, valueContexts, multiSelection, initialFilterString,
                recoveringSelectionKeys, parentComponent);
        if (rows == null) {
            return null;
        }
        // Keys come out in the order of the picked rows, which follows the table's selected rows.
        Object[] keys = new Object[rows.size()];
        for (int i = 0; i < keys.length; i++) {
            keys[i] = rows.get(i).get(lovBean.getKeyColumnName());
        }
        return keys;
    }

    /**
     * Shows the list and returns the picked rows, each as column name to value, or null on
     * cancel. The list opens filtered by the initial filter string, with the rows of the
     * recovered keys selected.
     */
    public static List<Map<String, Object>> showLOVRowsDialog(String title, final LOVBean lovBean, final ValueContext[] valueContexts,
            boolean multiSelection, String initialFilterString, Object[] recoveringSelectionKeys, Component parentComponent) {
        Component owner = parentComponent != null ? parentComponent : EpbSharedObjects.getShellFrame();
        // If there is neither a parent nor a shell frame, the window is null and the dialog has no
        // owner.
        Window window = owner instanceof Window ? (Window) owner : owner == null ? null : SwingUtilities.getWindowAncestor(owner);
        // Application-modal, so setVisible below blocks until dispose, and only then are picked
        // and confirmed read.
        final JDialog dialog = new JDialog(window, title, java.awt.Dialog.ModalityType.APPLICATION_MODAL);
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        final JTextField filterField = new JTextField(initialFilterString == null ? "" : initialFilterString, 20);
        filterField.setName("lovFilter");
        // Cells cannot be edited, so a double click reaches the mouse listener and is not taken as
        // the start of an edit.
        final DefaultTableModel model = new DefaultTableModel(lovBean.getColumnNames(), 0) {
            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }
        };
        final JTable table = new JTable(model);
        table.setName("lovTable");
        table.setSelectionMode(multiSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
        final List<Map<String, Object>> rows = new ArrayList<>();
        // contains compares with equals, so a recovered key must equal the value in the key column
        // to reselect its row.
        final List<Object> recoveringKeys = recoveringSelectionKeys == null ? new ArrayList<>() : Arrays.asList(recoveringSelectionKeys);
        final Runnable search = new Runnable() {
            @Override
            public void run() {
                rows.clear();
                try {
                    rows.addAll(lovBean.query(valueContexts, filterField.getText()));
                } catch (IllegalStateException ex) {
                    ErrorView.showErrorDialog(title, ex.getMessage(), ex);
                }
                model.setRowCount(0);
                for (int i = 0; i < rows.size(); i++) {
                    // Cells are placed by position in the map's order, so that order must match
                    // getColumnNames.
                    model.addRow(rows.get(i).values().toArray());
                    if (recoveringKeys.contains(rows.get(i).get(lovBean.getKeyColumnName()))) {
                        // Selection is re-applied after every search. Under single selection each
                        // add replaces the last, so the last matching row ends up selected.
                        table.addRowSelectionInterval(i, i);
                    }
                }
            }
        };
        final List<Map<String, Object>> picked = new ArrayList<>();
        // A one-element array so the runnable can set a flag the method reads after the dialog
        // closes.
        final boolean[] confirmed = new boolean[1];
        final Runnable confirm = new Runnable() {
            @Override
            public void run() {
                for (int row : table.getSelectedRows()) {
                    // Maps the view row to its model index, which is also its index in rows.
                    picked.add(rows.get(table.convertRowIndexToModel(row)));
                }
                // With nothing selected, OK and double click leave the dialog open.
                confirmed[0] = !picked.isEmpty();
                if (confirmed[0]) {
                    dialog.dispose();
                }
            }
        };
        JButton searchButton = new JButton("Search");
        searchButton.addActionListener(e -> search.run());
        filterField.addActionListener(e -> search.run());
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    confirm.run();
                }
            }
        });
        JButton okButton = new JButton("OK");
        okButton.addActionListener(e -> confirm.run());
        JButton cancelButton = new JButton("Cancel");
        // Cancel and closing the window both leave confirmed false, so the method returns null.
        cancelButton.addActionListener(e -> dialog.dispose());
        JPanel filterPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        filterPanel.add(filterField);
        filterPanel.add(searchButton);
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);
        dialog.getContentPane().add(filterPanel, BorderLayout.NORTH);
        dialog.getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        dialog.getRootPane().setDefaultButton(okButton);
        // Runs before the dialog is shown, so it opens already filtered and with the recovered
        // rows selected.
        search.run();
        dialog.setSize(480, 360);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
        return confirmed[0] ? picked : null;
    }

    private LOVViewBuilder() {
    }
}
