/*
 * Reads STORE_STK_BAL for the selected row's stkId and the home org over the shared local
 * connection, left-joined to STOREMAS for store names. It keeps a running sum of the quantities
 * and shows one table line per store plus a closing Total line in a message dialog. A failed read
 * is logged, its message is shown in an error dialog, and no table appears.
 */
package com.solrolin.epbtls.framework.action;

import com.bririren.framework.ApplicationHome;
import com.bririren.framework.Block;
import com.bririren.framework.MessageView;
import com.bririren.framework.SingleSelectAction;
import com.bririren.framework.View;
import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.LocalPersistence;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Shows the quantity on hand of the stock item of the selected row in each store of the home org
 * (STORE_STK_BAL), with the total.
 */
public class StockQuantityAction extends SingleSelectAction {

    private static final Log LOG = LogFactory.getLog(StockQuantityAction.class);

    public StockQuantityAction(View view, Block block) {
        super(view, block);
        putValue(Action.NAME, "Stock Quantity");
    }

    @Override
    public boolean furtherCheckEnabled(Object bean) {
        // A row without a stock id has nothing to query, so furtherCheckEnabled reports false for
        // it.
        return EntityMapper.getValue(bean, "stkId") != null;
    }

    @Override
    public void act(Object beanCopyToActOn) {
        String stkId = String.valueOf(EntityMapper.getValue(beanCopyToActOn, "stkId"));
        ApplicationHome applicationHome = getApplicationHome();
        List<Object[]> rows = new ArrayList<>();
        BigDecimal total = BigDecimal.ZERO;
        // The left join keeps balances whose store has no STOREMAS row, with a null name. Stores
        // are matched on both store id and org.
        try (PreparedStatement statement = LocalPersistence.getSharedConnection().prepareStatement(
                "SELECT STORE_STK_BAL.STORE_ID, STOREMAS.NAME, STORE_STK_BAL.STK_QTY FROM STORE_STK_BAL LEFT JOIN STOREMAS"
                + " ON STOREMAS.STORE_ID = STORE_STK_BAL.STORE_ID AND STOREMAS.ORG_ID = STORE_STK_BAL.ORG_ID"
                + " WHERE STORE_STK_BAL.STK_ID = ? AND STORE_STK_BAL.ORG_ID = ? ORDER BY STORE_STK_BAL.STORE_ID")) {
            statement.setString(1, stkId);
            statement.setString(2, applicationHome.getOrgId());
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    // A null quantity counts as zero in both the line and the total.
                    BigDecimal quantity = resultSet.getBigDecimal(3) == null ? BigDecimal.ZERO : resultSet.getBigDecimal(3);
                    rows.add(new Object[]{resultSet.getString(1), resultSet.getString(2), quantity});
                    // For example, quantities 5, null and 2.5 give a total of 7.5.
                    total = total.add(quantity);
                }
            }
        } catch (Exception ex) {
            LOG.error("error reading stock quantities", ex);
            MessageView.showMessageDialog((String) getValue(Action.NAME), String.valueOf(ex.getMessage()), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The Total line is added even when no balance rows exist, so such an item shows a single
        // line with Total 0.
        rows.add(new Object[]{"Total", "", total});
        JTable table = new JTable(rows.toArray(new Object[0][]), new Object[]{"Store", "Store Name", "Quantity"});
        table.setName("stockQuantities");
        table.setEnabled(false);
        JScrollPane scrollPane = new JScrollPane(table);
        // The height is 40 plus one row height per line, capped at 240: three stores plus Total at
        // 16 px give 104.
        scrollPane.setPreferredSize(new java.awt.Dimension(360, Math.min(240, 40 + rows.size() * table.getRowHeight())));
        // Passing an array as the message stacks the item caption above the table.
        JOptionPane.showMessageDialog(null, new Object[]{"Stock item " + stkId, scrollPane}, (String) getValue(Action.NAME),
                JOptionPane.INFORMATION_MESSAGE);
    }
}
