/*
 * Looks up the stock master row for the selected row's stkId in the home org over the shared local
 * connection. The first matching row becomes field/value pairs, without REC_KEY, and they are
 * shown in a read-only two-column table inside a message dialog. A failed read is logged and
 * reported in an error dialog. When no pairs are found, a warning is shown instead of the table.
 */
package com.solrolin.epbtls.framework.action;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.MessageView;
import com.bririren.framework.SingleSelectAction;
import com.bririren.framework.View;
import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.LocalPersistence;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shows the stock master (STKMAS) of the stock item of the selected row: each column and its
 * value.
 */
public class DisplayStockInfoAction extends SingleSelectAction {

    private static final Log LOG = LogFactory.getLog(DisplayStockInfoAction.class);

    public DisplayStockInfoAction(View view, Block block) {
        super(view, block);
        putValue(Action.NAME, "Stock Info");
    }

    @Override
    public boolean furtherCheckEnabled(Object bean) {
        // A row without a stock id has nothing to look up, so furtherCheckEnabled reports false
        // for it.
        return EntityMapper.getValue(bean, "stkId") != null;
    }

    @Override
    public void act(Object beanCopyToActOn) {
        // String.valueOf turns a null id into the text "null" rather than throwing.
        String stkId = String.valueOf(EntityMapper.getValue(beanCopyToActOn, "stkId"));
        ApplicationHome applicationHome = getApplicationHome();
        List<Object[]> rows = new ArrayList<>();
        // Try-with-resources closes the statement and result set; the shared connection is not a
        // resource of the try and stays open.
        try (PreparedStatement statement = LocalPersistence.getSharedConnection().prepareStatement(
                "SELECT * FROM STKMAS WHERE STK_ID = ? AND ORG_ID = ?")) {
            statement.setString(1, stkId);
            statement.setString(2, applicationHome.getOrgId());
            try (ResultSet resultSet = statement.executeQuery()) {
                ResultSetMetaData metaData = resultSet.getMetaData();
                // Only the first matching row is read; any further rows with the same STK_ID and
                // ORG_ID are ignored.
                if (resultSet.next()) {
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        // The column label is compared exactly, so an aliased or differently cased
                        // REC_KEY column would be listed.
                        if (!"REC_KEY".equals(metaData.getColumnLabel(i))) {
                            rows.add(new Object[]{metaData.getColumnLabel(i), resultSet.getObject(i)});
                        }
                    }
                }
            }
        } catch (Exception ex) {
            LOG.error("error reading stock master", ex);
            MessageView.showMessageDialog((String) getValue(Action.NAME), "Stock master could not be read for stock item " + stkId,
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The list is also empty when the row exists but REC_KEY is its only column, and then the
        // same "not in the stock master" warning appears.
        if (rows.isEmpty()) {
            MessageView.showMessageDialog((String) getValue(Action.NAME), "Stock item " + stkId + " is not in the stock master",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        JTable table = new JTable(rows.toArray(new Object[0][]), new Object[]{"Field", "Value"});
        table.setName("stockInfo");
        // A disabled table can't be edited or selected, so it is display only.
        table.setEnabled(false);
        JScrollPane scrollPane = new JScrollPane(table);
        // The height is 40 plus one row height per pair, capped at 320: 10 pairs at 16 px give
        // 200, and 25 pairs would give 440, so 320 is used and the table scrolls.
        scrollPane.setPreferredSize(new java.awt.Dimension(360, Math.min(320, 40 + rows.size() * table.getRowHeight())));
        JOptionPane.showMessageDialog(null, scrollPane, (String) getValue(Action.NAME), JOptionPane.INFORMATION_MESSAGE);
    }
}
