package com.solrolin.epbdtm.controller;

import com.bririren.persistence.LocalPersistence;
import com.solrolin.epbdtm.model.DataModel;
import com.solrolin.epbdtm.view.RenderingConvertor;

import java.awt.Component;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The model of a table of query rows, each row a map of column name to value. An online model
 * runs its queries on the database in the background and tells its data model's listeners when
 * the work starts and ends; an offline model runs them at once and is otherwise filled with rows
 * by the application. A query may name a registered parameter as :NAME; it is bound as a
 * statement parameter. Registered rendering convertors decide what a column's cells show.
 */
public class EpbTableModel extends AbstractTableModel {

    private static final Log LOG = LogFactory.getLog(EpbTableModel.class);
    private static final Pattern PARAMETER_PATTERN = Pattern.compile(":([A-Za-z_][A-Za-z0-9_]*)");
    private final boolean online;
    private final DataModel dataModel = new DataModel();
    private final List<String> columnNames = new ArrayList<String>();
    private final List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
    private final Map<String, Object> parameters = new HashMap<String, Object>();
    private final Map<String, RenderingConvertor> renderingConvertors = new HashMap<String, RenderingConvertor>();
    private SwingWorker<Object, Object> worker;

    private EpbTableModel(boolean online) {
        this.online = online;
    }

    /**
     * Gives the table an online model: queries run in the background.
     */
    public static void intrudeTableWithOnlineDataModel(JTable table) {
        intrude(table, new EpbTableModel(true));
    }

    /**
     * Gives the table an offline model: its rows are kept in memory.
     */
    public static void intrudeTableWithOfflineDataModel(JTable table) {
        intrude(table, new EpbTableModel(false));
    }

    private static void intrude(JTable table, final EpbTableModel model) {
        table.setModel(model);
        table.setAutoCreateRowSorter(true);
        table.setDefaultRenderer(Object.class, new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                RenderingConvertor convertor = model.renderingConvertors.get(model.getColumnName(table.convertColumnIndexToModel(column)));
                return super.getTableCellRendererComponent(table, convertor == null ? value : convertor.convert(value), isSelected, hasFocus, row, column);
            }
        });
    }

    public void registerParameter(String name, Object value) {
        parameters.put(name, value);
    }

    public void registerRenderingConvertor(String columnName, RenderingConvertor renderingConvertor) {
        renderingConvertors.put(columnName, renderingConvertor);
    }

    public DataModel getDataModel() {
        return dataModel;
    }

    /**
     * Runs the query; its columns and rows replace the model's. An online model tells its
     * listeners when it starts and, later, when it is done.
     */
    public void query(final String sql) {
        cancel();
        if (!online) {
            try {
                setResult(load(sql));
            } catch (Exception ex) {
                throw new IllegalStateException("error querying: " + sql, ex);
            }
            return;
        }
        dataModel.fireDataModelWorkStarted();
        final SwingWorker<Object, Object> queryWorker = new SwingWorker<Object, Object>() {
            @Override
            protected Object doInBackground() throws Exception {
                return load(sql);
            }

            @Override
            protected void done() {
                if (worker != this) {
                    return;
                }
                worker = null;
                try {
                    setResult((Object[]) get());
                    dataModel.fireDataModelWorkDone();
                } catch (InterruptedException | ExecutionException ex) {
                    LOG.error("error querying: " + sql, ex);
                    dataModel.fireDataModelWorkCancelled();
                }
            }
        };
        worker = queryWorker;
        queryWorker.execute();
    }

    /**
     * Cancels a running query and empties the model, columns included.
     */
    public void cleanUp() {
        cancel();
        columnNames.clear();
        rows.clear();
        fireTableStructureChanged();
    }

    private void cancel() {
        if (worker != null) {
            SwingWorker<Object, Object> runningWorker = worker;
            worker = null;
            runningWorker.cancel(true);
            dataModel.fireDataModelWorkCancelled();
        }
    }

    /**
     * Runs the query, binding the registered parameters it names.
     *
     * @return the column names and the rows
     */
    private Object[] load(String sql) throws Exception {
        List<Object> values = new ArrayList<Object>();
        Matcher matcher = PARAMETER_PATTERN.matcher(sql);
        StringBuffer boundSql = new StringBuffer();
        while (matcher.find()) {
            if (parameters.containsKey(matcher.group(1))) {
                values.add(parameters.get(matcher.group(1)));
                matcher.appendReplacement(boundSql, "?");
            }
        }
        matcher.appendTail(boundSql);
        List<String> names = new ArrayList<String>();
        List<Map<String, Object>> loadedRows = new ArrayList<Map<String, Object>>();
        Connection connection = LocalPersistence.getNewConnection();
        try (PreparedStatement statement = connection.prepareStatement(boundSql.toString())) {
            for (int i = 0; i < values.size(); i++) {
                statement.setObject(i + 1, values.get(i));
            }
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    names.add(metaData.getColumnLabel(i).toUpperCase());
                }
                while (resultSet.next()) {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (int i = 1; i <= names.size(); i++) {
                        Object value = resultSet.getObject(i);
                        row.put(names.get(i - 1), value instanceof Clob ? resultSet.getString(i) : value);
                    }
                    loadedRows.add(row);
                }
            }
        } finally {
            LocalPersistence.closeConnection(connection);
        }
        return new Object[]{names, loadedRows};
    }

    @SuppressWarnings("unchecked")
    private void setResult(Object[] result) {
        columnNames.clear();
        columnNames.addAll((List<String>) result[0]);
        rows.clear();
        rows.addAll((List<Map<String, Object>>) result[1]);
        fireTableStructureChanged();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return Object.class;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        return rows.get(rowIndex).get(columnNames.get(columnIndex));
    }

    /**
     * A copy of the row: column name to value.
     */
    public Map<String, Object> getColumnToValueMapping(int rowIndex) {
        return new LinkedHashMap<String, Object>(rows.get(rowIndex));
    }

    public void addRow(Map<String, Object> columnToValueMapping) {
        rows.add(new LinkedHashMap<String, Object>(columnToValueMapping));
        fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
    }

    public void setRow(int rowIndex, Map<String, Object> columnToValueMapping) {
        rows.set(rowIndex, new LinkedHashMap<String, Object>(columnToValueMapping));
        fireTableRowsUpdated(rowIndex, rowIndex);
    }

    public void removeRow(int rowIndex) {
        rows.remove(rowIndex);
        fireTableRowsDeleted(rowIndex, rowIndex);
    }
}
