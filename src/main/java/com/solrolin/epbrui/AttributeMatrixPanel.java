/*
 * Edits quantities in a grid keyed by the first two attributes of a stock item.
 * setupAttributeMatrix reads the attribute values from the database, rebuilds the quantity array
 * and places the given beans into it. The inner table model reads and writes that array, and
 * getCurrentSatisfiedAttributeMatrixBeans turns its cells with a positive quantity back into
 * beans. Both public methods first commit any cell that is being edited.
 */
package com.solrolin.epbrui;

import com.bririren.persistence.LocalPersistence;
import com.bririren.pst.entity.Stkmas;

import java.awt.BorderLayout;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A grid of quantities by the attributes of a stock item: one row per value of its first
 * attribute, one column per value of its second (values from tables STKATTR1 and STKATTR2 under
 * the stock's attribute ids). A stock with only one of the two gets a single row or column.
 */
public class AttributeMatrixPanel extends JPanel {

    private static final Log LOG = LogFactory.getLog(AttributeMatrixPanel.class);
    /**
     * Stands for a missing attribute, both in the value lists and in the beans this panel returns;
     * a null attribute in an incoming bean is matched against it.
     */
    private static final String NO_VALUE = "";
    private final List<String> rowValues = new ArrayList<String>();
    private final List<String> columnValues = new ArrayList<String>();
    /**
     * Indexed [row][column]; its size always follows rowValues and columnValues and is replaced on
     * each setup.
     */
    private int[][] quantities = new int[0][0];
    private final MatrixTableModel matrixTableModel = new MatrixTableModel();
    private final JTable matrixTable = new JTable(matrixTableModel);

    public AttributeMatrixPanel() {
        super(new BorderLayout());
        matrixTable.setName("attributeMatrixTable");
        matrixTable.getTableHeader().setReorderingAllowed(false);
        add(new JScrollPane(matrixTable), BorderLayout.CENTER);
    }

    /**
     * Lays the grid out for the stock and fills in the quantities of the beans whose attributes
     * name a cell; a null stock empties the grid.
     */
    public void setupAttributeMatrix(Stkmas stkmas, List<AttributeMatrixBean> attributeMatrixBeans) {
        // Commits a pending edit while the old layout still holds, before the lists are cleared
        // and the array is replaced.
        stopEditing();
        rowValues.clear();
        columnValues.clear();
        if (stkmas != null) {
            // Without a stock, both lists stay empty, so the array is 0 by 0 and the table shows
            // no rows or columns.
            rowValues.addAll(getAttributeValues("STKATTR1", stkmas.getStkattr1Id()));
            columnValues.addAll(getAttributeValues("STKATTR2", stkmas.getStkattr2Id()));
        }
        // A fresh array is all zeros, so a cell with no bean shows 0.
        quantities = new int[rowValues.size()][columnValues.size()];
        if (attributeMatrixBeans != null) {
            for (AttributeMatrixBean bean : attributeMatrixBeans) {
                // A stock with only a first attribute has columns [""], so a bean ("S", null)
                // lands in row "S", column 0.
                int row = rowValues.indexOf(bean.getStkattr1() == null ? NO_VALUE : bean.getStkattr1());
                int column = columnValues.indexOf(bean.getStkattr2() == null ? NO_VALUE : bean.getStkattr2());
                // Beans whose values are not in the lists are dropped; of two beans for one cell
                // the later wins. A fractional quantity is truncated by intValue.
                if (row >= 0 && column >= 0 && bean.getQuantity() != null) {
                    quantities[row][column] = bean.getQuantity().intValue();
                }
            }
        }
        // Structure, not data, changes, since the number of columns may differ from the last
        // stock.
        matrixTableModel.fireTableStructureChanged();
    }

    /**
     * One bean per cell with a quantity above zero; attributes the stock lacks are empty.
     */
    public List<AttributeMatrixBean> getCurrentSatisfiedAttributeMatrixBeans() {
        stopEditing();
        List<AttributeMatrixBean> beans = new ArrayList<AttributeMatrixBean>();
        for (int row = 0; row < rowValues.size(); row++) {
            for (int column = 0; column < columnValues.size(); column++) {
                // setValueAt clamps to zero or above, so cells at 0 are the only ones left out.
                if (quantities[row][column] > 0) {
                    AttributeMatrixBean bean = new AttributeMatrixBean();
                    bean.setStkattr1(rowValues.get(row));
                    bean.setStkattr2(columnValues.get(column));
                    bean.setStkattr3(NO_VALUE);
                    bean.setStkattr4(NO_VALUE);
                    bean.setStkattr5(NO_VALUE);
                    bean.setQuantity(quantities[row][column]);
                    beans.add(bean);
                }
            }
        }
        return beans;
    }

    private void stopEditing() {
        if (matrixTable.getCellEditor() != null) {
            matrixTable.getCellEditor().stopCellEditing();
        }
    }

    /**
     * The values of an attribute id; a stock without the attribute has one empty value.
     */
    private static List<String> getAttributeValues(String tableName, String attributeId) {
        // The one empty value keeps one row or column, so a stock with a single attribute still
        // has cells.
        if (attributeId == null || attributeId.length() == 0) {
            return Collections.singletonList(NO_VALUE);
        }
        List<String> values = new ArrayList<String>();
        Connection connection = LocalPersistence.getSharedConnection();
        // The table name also names the value column and, with "_ID", the id column. For STKATTR1
        // this gives SELECT STKATTR1 FROM STKATTR1 WHERE STKATTR1_ID = ? ORDER BY STKATTR1.
        try (PreparedStatement statement = connection.prepareStatement(
                "SELECT " + tableName + " FROM " + tableName + " WHERE " + tableName + "_ID = ? ORDER BY " + tableName)) {
            statement.setString(1, attributeId);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    values.add(resultSet.getString(1));
                }
            }
        } catch (Exception ex) {
            // On failure, the values read so far are returned, which may be none and so give no
            // rows or columns.
            LOG.error("error reading the values of " + tableName + " " + attributeId, ex);
        }
        return values;
    }

    private final class MatrixTableModel extends AbstractTableModel {

        @Override
        public int getRowCount() {
            return rowValues.size();
        }

        @Override
        public int getColumnCount() {
            // Column 0 holds the row labels. With no rows there are no columns at all; rows with
            // no column values give a table of labels only.
            return rowValues.isEmpty() ? 0 : columnValues.size() + 1;
        }

        @Override
        public String getColumnName(int column) {
            // A stock without a second attribute has one quantity column, headed "Qty" instead of
            // an empty name.
            return column == 0 ? "" : NO_VALUE.equals(columnValues.get(column - 1)) ? "Qty" : columnValues.get(column - 1);
        }

        @Override
        public Class<?> getColumnClass(int column) {
            return column == 0 ? String.class : Integer.class;
        }

        @Override
        public boolean isCellEditable(int row, int column) {
            return column > 0;
        }

        @Override
        public Object getValueAt(int row, int column) {
            // Quantity columns are shifted by one because column 0 is the label.
            return column == 0 ? rowValues.get(row) : Integer.valueOf(quantities[row][column - 1]);
        }

        @Override
        public void setValueAt(Object value, int row, int column) {
            // Null clears the cell and a negative number becomes 0, so -3 is stored as 0. The
            // Number cast relies on the Integer column class the model declares.
            quantities[row][column - 1] = value == null ? 0 : Math.max(0, ((Number) value).intValue());
            fireTableCellUpdated(row, column);
        }
    }

    /**
     * The quantity of one attribute combination.
     */
    public static class AttributeMatrixBean {

        private BigDecimal recKey;
        private String stkattr1;
        private String stkattr2;
        private String stkattr3;
        private String stkattr4;
        private String stkattr5;
        /**
         * It stays null until setQuantity is called; setupAttributeMatrix skips a bean whose
         * quantity is null.
         */
        private Integer quantity;

        public void setRecKey(BigDecimal recKey) {
            this.recKey = recKey;
        }

        public String getStkattr1() {
            return stkattr1;
        }

        public void setStkattr1(String stkattr1) {
            this.stkattr1 = stkattr1;
        }

        public String getStkattr2() {
            return stkattr2;
        }

        public void setStkattr2(String stkattr2) {
            this.stkattr2 = stkattr2;
        }

        public String getStkattr3() {
            return stkattr3;
        }

        public void setStkattr3(String stkattr3) {
            this.stkattr3 = stkattr3;
        }

        public String getStkattr4() {
            return stkattr4;
        }

        public void setStkattr4(String stkattr4) {
            this.stkattr4 = stkattr4;
        }

        public String getStkattr5() {
            return stkattr5;
        }

        public void setStkattr5(String stkattr5) {
            this.stkattr5 = stkattr5;
        }

        public Number getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = Integer.valueOf(quantity);
        }
    }
}
