package com.solrolin.epbsct.ui;

import com.solrolin.epbsct.SystemConstants;

import java.awt.Component;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * A combo box of the codes of one table column kept in EP_SYS_CONSTANT. Its items are the codes
 * (a Character for a one-letter code), shown by their names in the charset.
 */
public class GeneralSystemConstantComboBox extends JComboBox<Object> {

    private String charset;
    private String specifiedTableName;
    private String specifiedColName;
    private final Map<Object, String> valueNames = new HashMap<Object, String>();

    public GeneralSystemConstantComboBox() {
        setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                String name = value == null ? null : valueNames.get(value);
                return super.getListCellRendererComponent(list, name == null ? value : name, index, isSelected, cellHasFocus);
            }
        });
    }

    public void setCharset(String charset) {
        this.charset = charset;
        reload();
    }

    public void setSpecifiedTableName(String specifiedTableName) {
        this.specifiedTableName = specifiedTableName;
        reload();
    }

    public void setSpecifiedColName(String specifiedColName) {
        this.specifiedColName = specifiedColName;
        reload();
    }

    /**
     * Selects the item whose text equals the text of the given value, so that a code given as a
     * String or as a Character selects the same item.
     */
    @Override
    public void setSelectedItem(Object anObject) {
        if (anObject != null) {
            for (int i = 0; i < getItemCount(); i++) {
                Object item = getItemAt(i);
                if (item != null && item.toString().equals(anObject.toString())) {
                    super.setSelectedItem(item);
                    return;
                }
            }
        }
        super.setSelectedItem(anObject);
    }

    /**
     * Loads the codes once table and column are both known, keeping the selected code.
     */
    private void reload() {
        if (specifiedTableName == null || specifiedColName == null || specifiedTableName.length() == 0 || specifiedColName.length() == 0) {
            return;
        }
        Object selected = getSelectedItem();
        Map<Object, String> names = SystemConstants.getValueNames(specifiedTableName, specifiedColName, charset);
        valueNames.clear();
        valueNames.putAll(names);
        removeAllItems();
        for (Object value : names.keySet()) {
            addItem(value);
        }
        setSelectedItem(selected);
    }
}
