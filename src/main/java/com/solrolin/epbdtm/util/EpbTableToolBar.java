package com.solrolin.epbdtm.util;

import com.solrolin.epbdtm.controller.EpbTableModel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.text.JTextComponent;

/**
 * The tool bar over a table: the number of rows of its model and, for the quick query, a Clear
 * button that empties the condition fields of the form.
 */
public class EpbTableToolBar extends JToolBar {

    private final JLabel rowCountLabel = new JLabel();
    private final JButton clearButton = new JButton("Clear");
    private final List<JComponent> conditionComponents = new ArrayList<JComponent>();

    public EpbTableToolBar() {
        setFloatable(false);
        rowCountLabel.setName("rowCountLabel");
        clearButton.setName("clearButton");
        clearButton.setToolTipText("Clear the query conditions");
        clearButton.setEnabled(false);
        clearButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                clearConditions();
            }
        });
        add(clearButton);
        addSeparator();
        add(rowCountLabel);
    }

    /**
     * Follows the row count of the model.
     */
    public void registerEpbTableModel(final EpbTableModel epbTableModel) {
        epbTableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                showRowCount(epbTableModel.getRowCount());
            }
        });
        showRowCount(epbTableModel.getRowCount());
    }

    /**
     * The condition fields of the quick query, each label with the fields that hold its values.
     */
    public void resetConditionComponents(LinkedHashMap<JComponent, JComponent[]> labelToValueComponents) {
        conditionComponents.clear();
        for (Map.Entry<JComponent, JComponent[]> entry : labelToValueComponents.entrySet()) {
            for (JComponent component : entry.getValue()) {
                conditionComponents.add(component);
            }
        }
        clearButton.setEnabled(!conditionComponents.isEmpty());
    }

    /**
     * Empties the condition fields.
     */
    private void clearConditions() {
        for (JComponent component : conditionComponents) {
            if (component instanceof JTextComponent) {
                ((JTextComponent) component).setText("");
            } else if (component instanceof JComboBox) {
                ((JComboBox<?>) component).setSelectedItem(null);
            }
        }
    }

    private void showRowCount(int rowCount) {
        rowCountLabel.setText(rowCount + (rowCount == 1 ? " row" : " rows"));
    }
}
