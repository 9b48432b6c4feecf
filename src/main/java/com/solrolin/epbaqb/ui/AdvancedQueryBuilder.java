/*
 * Lets the user assemble SQL fragments from the fields configured in EP_AQB_FIELD for one
 * application. prepare loads those fields into a list and into two combo boxes in the same order,
 * so a combo index is also an index into fields. The Add buttons turn the selected entry into a
 * condition or an ORDER BY term and store the finished text in list models. getWhereClause and
 * getOrderByClause only join what those models hold, so prepare must run before anything can be
 * added, and a field name the last prepare did not load is refused.
 */
package com.solrolin.epbaqb.ui;

import com.bririren.persistence.LocalPersistence;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Builds a WHERE clause (conditions joined by AND) and an ORDER BY clause from the query fields
 * an application offers: table EP_AQB_FIELD (APP_CODE, CHARSET, COL_NAME, COL_TITLE, COL_TYPE S
 * text, N number or D date, SEQ_NO).
 */
public class AdvancedQueryBuilder extends JPanel {

    private static final Log LOG = LogFactory.getLog(AdvancedQueryBuilder.class);
    private static final String[] OPERATORS = {"=", "<>", ">", ">=", "<", "<=", "LIKE"};
    /**
     * Each entry is {COL_NAME, COL_TITLE, COL_TYPE} as read by prepare; the combo boxes show the
     * titles at the same indexes.
     */
    private final List<String[]> fields = new ArrayList<String[]>();
    private final JComboBox<String> conditionFieldComboBox = new JComboBox<String>();
    private final JComboBox<String> operatorComboBox = new JComboBox<String>(OPERATORS);
    private final JTextField valueTextField = new JTextField(12);
    /**
     * Holds finished condition text such as AMOUNT >= 1000, so removing an entry only needs its
     * index.
     */
    private final DefaultListModel<String> conditionListModel = new DefaultListModel<String>();
    private final JList<String> conditionList = new JList<String>(conditionListModel);
    private final JComboBox<String> orderFieldComboBox = new JComboBox<String>();
    private final JComboBox<String> directionComboBox = new JComboBox<String>(new String[]{"ASC", "DESC"});
    private final DefaultListModel<String> orderListModel = new DefaultListModel<String>();
    private final JList<String> orderList = new JList<String>(orderListModel);

    public AdvancedQueryBuilder() {
        // Two rows: the Where panel above the Order By panel.
        super(new GridLayout(2, 1, 4, 4));
        valueTextField.setName("valueTextField");
        JButton addConditionButton = new JButton("Add");
        addConditionButton.setName("addConditionButton");
        addConditionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int index = conditionFieldComboBox.getSelectedIndex();
                // Index -1 means no field is offered or chosen, so nothing is added.
                if (index >= 0) {
                    try {
                        // A number field with a non-numeric or empty value makes addCondition
                        // throw NumberFormatException; the warning is shown and, since setText is
                        // skipped, the typed value stays for correction.
                        addCondition(fields.get(index)[0], (String) operatorComboBox.getSelectedItem(), valueTextField.getText());
                        valueTextField.setText("");
                    } catch (NumberFormatException ex) {
                        JOptionPane.showMessageDialog(AdvancedQueryBuilder.this, "Enter a number as the value.",
                                "Where", JOptionPane.WARNING_MESSAGE);
                    }
                }
            }
        });
        JButton removeConditionButton = new JButton("Remove");
        removeConditionButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (conditionList.getSelectedIndex() >= 0) {
                    conditionListModel.remove(conditionList.getSelectedIndex());
                }
            }
        });
        JButton addOrderButton = new JButton("Add");
        addOrderButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                int index = orderFieldComboBox.getSelectedIndex();
                if (index >= 0) {
                    // The direction box holds only ASC and DESC, so anything but ASC adds a
                    // descending term.
                    addOrderBy(fields.get(index)[0], "ASC".equals(directionComboBox.getSelectedItem()));
                }
            }
        });
        JButton removeOrderButton = new JButton("Remove");
        removeOrderButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (orderList.getSelectedIndex() >= 0) {
                    orderListModel.remove(orderList.getSelectedIndex());
                }
            }
        });
        JPanel conditionInputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        conditionInputPanel.add(conditionFieldComboBox);
        conditionInputPanel.add(operatorComboBox);
        conditionInputPanel.add(valueTextField);
        conditionInputPanel.add(addConditionButton);
        conditionInputPanel.add(removeConditionButton);
        JPanel conditionPanel = new JPanel(new BorderLayout());
        conditionPanel.setBorder(BorderFactory.createTitledBorder("Where"));
        conditionPanel.add(conditionInputPanel, BorderLayout.NORTH);
        conditionPanel.add(new JScrollPane(conditionList), BorderLayout.CENTER);
        JPanel orderInputPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        orderInputPanel.add(orderFieldComboBox);
        orderInputPanel.add(directionComboBox);
        orderInputPanel.add(addOrderButton);
        orderInputPanel.add(removeOrderButton);
        JPanel orderPanel = new JPanel(new BorderLayout());
        orderPanel.setBorder(BorderFactory.createTitledBorder("Order By"));
        orderPanel.add(orderInputPanel, BorderLayout.NORTH);
        orderPanel.add(new JScrollPane(orderList), BorderLayout.CENTER);
        add(conditionPanel);
        add(orderPanel);
    }

    /**
     * Offers the query fields of the application, titled in the charset, and starts empty.
     */
    public void prepare(String appCode, String charset) {
        // Fields and both boxes are emptied together so their indexes stay aligned, and clear
        // drops terms built from the previous application's fields.
        fields.clear();
        conditionFieldComboBox.removeAllItems();
        orderFieldComboBox.removeAllItems();
        clear();
        Connection connection = LocalPersistence.getSharedConnection();
        // Rows with no CHARSET are offered in every charset; SEQ_NO fixes the order of the boxes.
        try (PreparedStatement statement = connection.prepareStatement("SELECT COL_NAME, COL_TITLE, COL_TYPE FROM EP_AQB_FIELD "
                + "WHERE APP_CODE = ? AND (CHARSET = ? OR CHARSET IS NULL) ORDER BY SEQ_NO")) {
            statement.setString(1, appCode);
            statement.setString(2, charset);
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    fields.add(new String[]{resultSet.getString(1), resultSet.getString(2), resultSet.getString(3)});
                    conditionFieldComboBox.addItem(resultSet.getString(2));
                    orderFieldComboBox.addItem(resultSet.getString(2));
                }
            }
        } catch (Exception ex) {
            // A failure is only logged; the builder keeps whatever fields were read before it,
            // possibly none.
            LOG.error("error reading the query fields of " + appCode, ex);
        }
    }

    /**
     * Adds a condition on a query field; the value is written as a literal of the field's type.
     */
    public void addCondition(String colName, String operator, String value) {
        String[] field = getField(colName);
        // A field with no type is treated as text.
        String type = field[2] == null ? "S" : field[2];
        String literal;
        if ("N".equals(type)) {
            // Trimmed and parsed so a non-number is rejected and the literal goes unquoted: " 1E3
            // " becomes 1000, and "1.50" stays 1.50.
            literal = new BigDecimal(value.trim()).toPlainString();
        } else if ("D".equals(type)) {
            // The value is expected as YYYY-MM-DD; quotes are doubled so it stays inside the
            // string literal, as with text.
            literal = "TO_DATE('" + value.trim().replace("'", "''") + "', 'YYYY-MM-DD')";
        } else {
            // Text keeps its spaces, and it's becomes 'it''s'. With LIKE the user types any
            // wildcards into the value.
            literal = "'" + value.replace("'", "''") + "'";
        }
        // The operator is written as passed; the Add button passes one of OPERATORS.
        conditionListModel.addElement(colName + " " + operator + " " + literal);
    }

    public void addOrderBy(String colName, boolean ascending) {
        // getField throws IllegalArgumentException for a name the last prepare did not load.
        orderListModel.addElement(getField(colName)[0] + (ascending ? " ASC" : " DESC"));
    }

    /**
     * Drops every condition and order.
     */
    public void clear() {
        conditionListModel.clear();
        orderListModel.clear();
    }

    public String getWhereClause() {
        List<String> conditions = new ArrayList<String>();
        for (int i = 0; i < conditionListModel.size(); i++) {
            conditions.add(conditionListModel.get(i));
        }
        // Returns an empty string when no condition was added, and a single condition without AND.
        return String.join(" AND ", conditions);
    }

    public String getOrderByClause() {
        List<String> orders = new ArrayList<String>();
        for (int i = 0; i < orderListModel.size(); i++) {
            orders.add(orderListModel.get(i));
        }
        // Terms keep the order they were added, e.g. NAME ASC, AMOUNT DESC.
        return String.join(", ", orders);
    }

    private String[] getField(String colName) {
        for (String[] field : fields) {
            // The first field with that COL_NAME wins when a column is configured both for the
            // charset and with no charset.
            if (field[0].equals(colName)) {
                return field;
            }
        }
        throw new IllegalArgumentException(colName + " is no query field");
    }
}
