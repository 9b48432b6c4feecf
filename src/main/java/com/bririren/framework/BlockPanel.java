/*
 * Shows one block's rows in a JTable whose columns are fixed in the constructor. The columns are
 * an optional indication column, then each visible field of the bean class, each followed by the
 * transforms derived from it. Each row in rows has its display values precomputed in cells at the
 * same index. setRows, putRow, replaceRow and removeRow update both lists together, fire the
 * matching table event and recompute the calculator sums. Selection changes are reported to the
 * CompoundView. In master views the panel also offers New, Edit, Duplicate and Delete, which open
 * a RowForm or call back into the view. Sub-block panels arrive ready-made and are shown in tabs
 * below the table.
 */
package com.bririren.framework;

import com.bririren.persistence.EntityMapper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * The rows of one block in a table, with the block's tool bar, its column sums, and the blocks
 * below it in tabs.
 */
class BlockPanel extends JPanel {

    private final CompoundView view;
    private final Block block;
    private final List<Column> columns = new ArrayList<>();
    /**
     * Parallel to cells: the cell array at index i is always computed from the row at index i.
     * Table indices are mapped through convertRowIndexToModel before either list is read.
     */
    private final List<Object> rows = new ArrayList<>();
    /**
     * The table reads these precomputed values, not the row objects. A change to a row therefore
     * shows only once the row goes back through putRow or replaceRow.
     */
    private final List<Object[]> cells = new ArrayList<>();
    private final RowTableModel model = new RowTableModel();
    private final JTable table = new JTable(model);
    private final JToolBar toolBar = new JToolBar();
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JLabel calculatorLabel = new JLabel(" ");
    private final List<Action> standardActions = new ArrayList<>();
    /**
     * In master views this is Edit by default; otherwise it is null until
     * setDoubleClickTriggeredAction is called. A double click runs it only while it is enabled.
     */
    private Action doubleClickTriggeredAction;

    BlockPanel(CompoundView view, Block block, List<BlockPanel> subPanels) {
        super(new BorderLayout());
        this.view = view;
        this.block = block;
        table.setName(block.getTemplateClass().getSimpleName());
        // The indication column comes first and has neither a field nor a transform, which is how
        // toCells and RowRenderer recognise it. It exists only when the block has an indication
        // switch, because toCells asks that switch for its value.
        if (block.getIndicationSwitch() != null) {
            columns.add(new Column("", null, null));
        }
        // Example: fields a and b, with a transform on a, give the columns a, the transform, b. A
        // field the view hides drops its transform columns too.
        for (String fieldName : getFieldNames(block.getTemplateClass())) {
            if (view.isFieldVisible(block, fieldName)) {
                columns.add(new Column(fieldName, fieldName, null));
                for (TransformSupport transformSupport : block.getTransformSupports()) {
                    if (fieldName.equals(transformSupport.getSourceFieldName())) {
                        columns.add(new Column(transformSupport.getName(), null, transformSupport));
                    }
                }
            }
        }
        // From here on the columns are fixed: the model reads its count and headers straight from
        // this list.
        model.fireTableStructureChanged();
        table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDefaultRenderer(Object.class, new RowRenderer());
        // Adjusting events are skipped, so the view hears once per completed selection. Exactly
        // one selected row is passed as the selected row; none or several are passed as null.
        table.getSelectionModel().addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting()) {
                List<Object> selectedRows = getSelectedRows();
                view.rowSelected(block, selectedRows.size() == 1 ? selectedRows.get(0) : null);
                view.selectionChanged(block, selectedRows);
            }
        });
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The action gets a null event, so a double-click action must not rely on its
                // event.
                if (e.getClickCount() == 2 && doubleClickTriggeredAction != null && doubleClickTriggeredAction.isEnabled()) {
                    doubleClickTriggeredAction.actionPerformed(null);
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                // Both press and release are checked because platforms differ on which of them is
                // the popup trigger.
                showPopup(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
        toolBar.setFloatable(false);
        // Only a master view gets the standard editing actions, and with them the Edit
        // double-click default.
        if (view.isMaster()) {
            installStandardActions();
        }
        add(toolBar, BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane(table);
        // Without sub-blocks the table fills the panel. Otherwise the table sits above one tab per
        // sub-block and takes 60% of any extra height.
        if (subPanels.isEmpty()) {
            add(scrollPane, BorderLayout.CENTER);
        } else {
            JTabbedPane tabbedPane = new JTabbedPane();
            for (BlockPanel subPanel : subPanels) {
                tabbedPane.addTab(subPanel.block.getTemplateClass().getSimpleName(), subPanel);
            }
            JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, scrollPane, tabbedPane);
            splitPane.setResizeWeight(0.6);
            add(splitPane, BorderLayout.CENTER);
        }
        // long sums are cut at the view's edge rather than widening the view past the window
        calculatorLabel.setMinimumSize(new java.awt.Dimension(0, 0));
        add(calculatorLabel, BorderLayout.SOUTH);
    }

    /**
     * The properties of a bean class in the order its fields are declared, superclass first.
     */
    static List<String> getFieldNames(Class<?> beanClass) {
        List<String> fieldNames = new ArrayList<>();
        List<Class<?>> classes = new ArrayList<>();
        // Walks from the given class up to Object, excluding Object, inserting each class at the
        // front. The list therefore runs from the topmost superclass down.
        for (Class<?> c = beanClass; c != null && c != Object.class; c = c.getSuperclass()) {
            classes.add(0, c);
        }
        for (Class<?> c : classes) {
            for (Field field : c.getDeclaredFields()) {
                // Only fields that EntityMapper maps to a property of the bean class are kept. A
                // name redeclared in a subclass appears once, at its superclass position.
                if (EntityMapper.getProperty(beanClass, field.getName()) != null && !fieldNames.contains(field.getName())) {
                    fieldNames.add(field.getName());
                }
            }
        }
        return fieldNames;
    }

    private void installStandardActions() {
        standardActions.add(new AbstractAction("New") {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                // A sub-block row can be created only when exactly one parent row is selected;
                // otherwise the user is told and no form opens.
                if (block.getParentBlock() != null && view.getSelectedRows(block.getParentBlock()).size() != 1) {
                    JOptionPane.showMessageDialog(BlockPanel.this, "Select a row of " + block.getParentBlock().getTemplateClass().getSimpleName() + " first");
                    return;
                }
                RowForm.showRowForm(view, block, view.createRow(block));
            }
        });
        standardActions.add(new AbstractAction("Edit") {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                List<Object> selectedRows = getSelectedRows();
                if (selectedRows.size() == 1) {
                    // The form receives a copy made by EntityMapper.copy, not the row object the
                    // table shows.
                    RowForm.showRowForm(view, block, EntityMapper.copy(selectedRows.get(0)));
                }
            }
        });
        standardActions.add(new AbstractAction("Duplicate") {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                List<Object> selectedRows = getSelectedRows();
                if (selectedRows.size() == 1) {
                    RowForm.showRowForm(view, block, view.duplicateRow(block, selectedRows.get(0)));
                }
            }
        });
        standardActions.add(new AbstractAction("Delete") {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent e) {
                List<Object> selectedRows = getSelectedRows();
                // Evaluation order matters here. The confirmation is asked only when exactly one
                // row is selected, and removeRow runs only after Yes. A false answer from the view
                // is reported as the row not being deletable.
                if (selectedRows.size() == 1 && JOptionPane.showConfirmDialog(BlockPanel.this, "Delete the selected row?", "Delete",
                        JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION && !view.removeRow(block, selectedRows.get(0))) {
                    JOptionPane.showMessageDialog(BlockPanel.this, "The row can not be deleted");
                }
            }
        });
        for (Action action : standardActions) {
            JButton button = toolBar.add(action);
            // Buttons are named after the class and the action, for example SomasView.New for a
            // block of SomasView rows.
            button.setName(block.getTemplateClass().getSimpleName() + "." + action.getValue(Action.NAME));
        }
        toolBar.addSeparator();
        // Index 1 is Edit, the second action added above.
        doubleClickTriggeredAction = standardActions.get(1);
    }

    /**
     * Enables or disables New, Edit, Duplicate and Delete together. In a non-master view the list
     * is empty, so this does nothing.
     */
    void setStandardModificationEnabled(boolean enabled) {
        for (Action action : standardActions) {
            action.setEnabled(enabled);
        }
    }

    void installComponent(Object component, boolean separator) {
        // A null component adds a separator only when asked, and otherwise adds nothing.
        if (component == null) {
            if (separator) {
                toolBar.addSeparator();
            }
        } else if (component instanceof Action) {
            // the action's name is shown beside its icon, as without one
            toolBar.add((Action) component).setHideActionText(false);
        } else if (component instanceof Component) {
            // Anything that is neither an Action nor a Component is ignored.
            toolBar.add((Component) component);
        }
    }

    void installMenuItem(Action[] actions) {
        // From the second call on, a separator sets each group of menu items apart from the
        // previous one.
        if (popupMenu.getComponentCount() != 0) {
            popupMenu.addSeparator();
        }
        for (Action action : actions) {
            popupMenu.add(action);
        }
    }

    void setDoubleClickTriggeredAction(Action action) {
        this.doubleClickTriggeredAction = action;
    }

    void setMultiSelection(boolean multiSelection) {
        table.setSelectionMode(multiSelection ? ListSelectionModel.MULTIPLE_INTERVAL_SELECTION : ListSelectionModel.SINGLE_SELECTION);
    }

    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger() && popupMenu.getComponentCount() != 0) {
            int row = table.rowAtPoint(e.getPoint());
            // A popup over an unselected row first selects that row alone, so the menu acts on the
            // row under the mouse. A click below the last row keeps the current selection.
            if (row >= 0 && !table.isRowSelected(row)) {
                table.setRowSelectionInterval(row, row);
            }
            popupMenu.show(table, e.getX(), e.getY());
        }
    }

    List<Object> getRows() {
        return new ArrayList<>(rows);
    }

    List<Object> getSelectedRows() {
        List<Object> selectedRows = new ArrayList<>();
        for (int index : table.getSelectedRows()) {
            // View indices are mapped to model indices, so the right rows come back even if the
            // table's view order differs.
            selectedRows.add(rows.get(table.convertRowIndexToModel(index)));
        }
        return selectedRows;
    }

    void selectRow(int rowIndex) {
        // Replaces the current selection; the selection listener then reports the row to the view.
        table.setRowSelectionInterval(rowIndex, rowIndex);
    }

    void setRows(List<Object> newRows) {
        // The selection is cleared first, so no selected index outlives the rows it pointed to.
        table.clearSelection();
        rows.clear();
        cells.clear();
        for (Object row : newRows) {
            rows.add(row);
            cells.add(toCells(row));
        }
        model.fireTableDataChanged();
        calculate();
        // An empty table leaves nothing to select, so the view is told directly that no row of the
        // block is selected.
        if (rows.isEmpty()) {
            view.rowSelected(block, null);
        }
    }

    /**
     * Shows a stored row: in place of the row with its key, or added and selected.
     */
    void putRow(Object row) {
        // Rows are matched by their recKey property; a row whose key is null is always appended as
        // new. Example: a stored row with recKey 5 replaces the shown row with recKey 5 in place.
        Object recKey = EntityMapper.getValue(row, "recKey");
        for (int i = 0; i < rows.size(); i++) {
            if (recKey != null && recKey.equals(EntityMapper.getValue(rows.get(i), "recKey"))) {
                rows.set(i, row);
                cells.set(i, toCells(row));
                model.fireTableRowsUpdated(i, i);
                calculate();
                selectRow(i);
                // The view is told directly as well. If row i was already selected, selectRow
                // fires no selection event, and the new row object would otherwise go unreported.
                view.rowSelected(block, row);
                return;
            }
        }
        rows.add(row);
        cells.add(toCells(row));
        model.fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
        calculate();
        // A new row is appended at the end and selected; its selection event reports it to the
        // view.
        selectRow(rows.size() - 1);
    }

    void replaceRow(Object row, Object updatedRow) {
        // Matched by equals against the shown row objects, not by key; a row that is not shown is
        // ignored.
        int index = rows.indexOf(row);
        if (index >= 0) {
            rows.set(index, updatedRow);
            cells.set(index, toCells(updatedRow));
            model.fireTableRowsUpdated(index, index);
            calculate();
        }
    }

    void removeRow(Object row) {
        int index = rows.indexOf(row);
        if (index >= 0) {
            // The selection is cleared before removal, so no row is selected afterwards.
            table.clearSelection();
            rows.remove(index);
            cells.remove(index);
            model.fireTableRowsDeleted(index, index);
            calculate();
        }
    }

    private Object[] toCells(Object row) {
        // The contexts are fetched once per row and shared by all its transforms and by the
        // indication.
        ValueContext[] valueContexts = view.getValueContexts(block);
        Object[] rowCells = new Object[columns.size()];
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            if (column.transformSupport != null) {
                rowCells[i] = column.transformSupport.transform(row, valueContexts);
            } else if (column.fieldName != null) {
                // as stored, so that a date set in the program shows as it does once loaded
                Object value = EntityMapper.toJdbc(EntityMapper.getValue(row, column.fieldName));
                // The renderer delegate receives the stored form of the value, and its result is
                // what the cell shows.
                RendererDelegate rendererDelegate = block.getRendererDelegate(column.fieldName);
                rowCells[i] = rendererDelegate == null ? value : rendererDelegate.render(value);
            } else {
                // Only the indication column reaches this branch, and that column exists only when
                // the switch is set.
                rowCells[i] = block.getIndicationSwitch().getIndicationColor(row, valueContexts, block.getTransformSupports());
            }
        }
        return rowCells;
    }

    private void calculate() {
        // Starts with a space so the label keeps its height when there are no calculators. Each
        // calculator sees all rows. Example: one labelled Total with value 12 adds "Total: 12" and
        // four spaces; a null value leaves nothing after the colon.
        StringBuilder text = new StringBuilder(" ");
        for (Calculator calculator : block.getCalculators()) {
            calculator.calculate(getRows());
            text.append(calculator.getLabel()).append(": ").append(calculator.getCurrentValue() == null ? "" : calculator.getCurrentValue()).append("    ");
        }
        calculatorLabel.setText(text.toString());
        // the whole line, for sums cut at the view's edge
        calculatorLabel.setToolTipText(block.getCalculators().isEmpty() ? null : text.toString());
    }

    /**
     * A column of the table: a field, the derived value of a transform, or the indication.
     */
    private static final class Column {

        /**
         * An empty header together with a null field and a null transform marks the indication
         * column.
         */
        private final String header;
        private final String fieldName;
        private final TransformSupport transformSupport;

        Column(String header, String fieldName, TransformSupport transformSupport) {
            this.header = header;
            this.fieldName = fieldName;
            this.transformSupport = transformSupport;
        }
    }

    private final class RowTableModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return columns.size();
        }

        @Override
        public String getColumnName(int column) {
            return columns.get(column).header;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            // rowIndex is a model index into the precomputed cells.
            return cells.get(rowIndex)[columnIndex];
        }
    }

    /**
     * Paints the indication, the colour of the block's colour switch and the hints of a row.
     */
    private final class RowRenderer extends DefaultTableCellRenderer {

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            // Rows and columns are read by model index, since the table's view order may differ.
            Object rowObject = rows.get(table.convertRowIndexToModel(row));
            Column columnSpec = columns.get(table.convertColumnIndexToModel(column));
            // The same test toCells uses: neither a field nor a transform means the indication
            // column.
            boolean indication = columnSpec.fieldName == null && columnSpec.transformSupport == null;
            // The indication column shows no text; its value is a Color used only for the
            // background.
            Component component = super.getTableCellRendererComponent(table, indication ? "" : value, isSelected, hasFocus, row, column);
            // The contexts are gathered only when a switch needs them: this runs for every cell painted.
            ValueContext[] valueContexts = block.getColorSwitch() != null || indication ? view.getValueContexts(block) : null;
            Color color = block.getColorSwitch() == null ? null : block.getColorSwitch().getSuggestedColor(rowObject, valueContexts);
            // For its own cell, the indication colour overrides the colour switch.
            if (indication && value instanceof Color) {
                color = (Color) value;
            }
            // Selected cells keep the selection colour. Other cells take the computed colour, or
            // the table background when there is none. The background is reset every time because
            // one renderer component paints every cell.
            if (!isSelected) {
                component.setBackground(color == null ? table.getBackground() : color);
            }
            if (component instanceof JComponent) {
                ((JComponent) component).setToolTipText(getHint(rowObject, indication, valueContexts));
            }
            return component;
        }

        private String getHint(Object rowObject, boolean indication, ValueContext[] valueContexts) {
            if (indication) {
                return block.getIndicationSwitch().getIndicationHint(rowObject, valueContexts, block.getTransformSupports());
            }
            // Without default hints, cells other than the indication have no tooltip.
            if (block.getDefaultHints().isEmpty()) {
                return null;
            }
            // HTML puts each field on its own line. Example: a single hint field docId with value
            // A1 gives <html>docId: A1<br></html>.
            StringBuilder hint = new StringBuilder("<html>");
            for (String fieldName : block.getDefaultHints()) {
                Object value = EntityMapper.getValue(rowObject, fieldName);
                hint.append(fieldName).append(": ").append(value == null ? "" : value).append("<br>");
            }
            return hint.append("</html>").toString();
        }
    }
}
