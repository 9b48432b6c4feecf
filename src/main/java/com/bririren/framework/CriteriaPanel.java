/*
 * Builds a search form from a template class and turns what the user typed into criteria items for
 * the view. The constructor makes up to six LIKE items from the class's String properties and
 * hands them to setCriteriaItems, which rebuilds the list of slots. That slot list is the state
 * shared by clear and getCriteriaItems. getCriteriaItems reads each slot's text fields back into
 * fresh copies of its item. In generic mode it instead puts the one generic text into every String
 * slot. Enter in any field and the Search button both call view.search().
 */
package com.bririren.framework;

import com.bririren.persistence.EntityMapper;

import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.beans.PropertyDescriptor;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The search form of a view. Style 1 shows one slot per criteria item, joined with AND; style 0
 * (generic) shows one text that is looked for in every text slot, joined with OR.
 */
class CriteriaPanel extends JPanel {

    private static final int DEFAULT_SLOT_COUNT = 6;
    private final CompoundView view;
    private final List<Slot> slots = new ArrayList<>();
    private final JPanel slotPanel = new JPanel(new GridLayout(0, 4, 8, 2));
    private final JPanel genericPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JTextField genericField = new JTextField(30);
    private final JCheckBox genericCheckBox = new JCheckBox("Generic search");
    private final JPanel componentPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));

    CriteriaPanel(CompoundView view, Class<?> templateClass) {
        this.view = view;
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        List<CriteriaItem> defaultItems = new ArrayList<>();
        // Fields are taken in the order BlockPanel.getFieldNames gives them, and only String
        // properties count. The loop keeps running after six items but adds no more, so a class
        // with ten String fields gets six slots and the rest get none.
        for (String fieldName : BlockPanel.getFieldNames(templateClass)) {
            PropertyDescriptor descriptor = EntityMapper.getProperty(templateClass, fieldName);
            if (descriptor.getPropertyType() == String.class && defaultItems.size() < DEFAULT_SLOT_COUNT) {
                CriteriaItem criteriaItem = new CriteriaItem(fieldName, String.class);
                criteriaItem.setKeyWord(" LIKE ");
                defaultItems.add(criteriaItem);
            }
        }
        genericPanel.add(new JLabel("Search for"));
        genericPanel.add(genericField);
        genericField.addActionListener(e -> view.search());
        JButton searchButton = new JButton("Search");
        searchButton.setName("searchButton");
        searchButton.addActionListener(e -> view.search());
        JButton clearButton = new JButton("Clear");
        clearButton.addActionListener(e -> clear());
        // Maps the check box to the style numbers that setSearchStyle reads: selected gives 0
        // (generic) and cleared gives 1. The request goes through the view rather than straight to
        // this panel.
        genericCheckBox.addActionListener(e -> view.setSearchStyle(genericCheckBox.isSelected() ? 0 : 1));
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        buttonPanel.add(searchButton);
        buttonPanel.add(clearButton);
        buttonPanel.add(genericCheckBox);
        add(slotPanel);
        add(genericPanel);
        add(componentPanel);
        add(buttonPanel);
        // Runs last, after slotPanel is in the layout, so the default slots show up in it.
        setCriteriaItems(defaultItems);
    }

    /**
     * Shows a slot for each item, filled with the item's values.
     */
    void setCriteriaItems(Collection<CriteriaItem> criteriaItems) {
        // Each item is copied, so later changes to the caller's items do not reach the form. A
        // raw-clause item still gets a slot, so getCriteriaItems returns it with its values, but
        // it gets no label or field on screen.
        slots.clear();
        slotPanel.removeAll();
        for (CriteriaItem criteriaItem : criteriaItems) {
            Slot slot = new Slot(criteriaItem.copy());
            slots.add(slot);
            if (slot.item.getClause() == null) {
                // The label is the field name and the trimmed, lower-cased key word, e.g. "name"
                // with " LIKE " reads "name like".
                slotPanel.add(new JLabel(slot.item.getFieldName() + " " + slot.item.getKeyWord().trim().toLowerCase()));
                slotPanel.add(slot.component);
            }
        }
        revalidate();
        repaint();
    }

    void setSearchStyle(int searchStyle) {
        // Only 0 counts as generic; any other number shows the slots and hides the generic text.
        boolean generic = searchStyle == 0;
        genericCheckBox.setSelected(generic);
        slotPanel.setVisible(!generic);
        genericPanel.setVisible(generic);
    }

    void setSwitchingSearchStyleVisible(boolean visible) {
        genericCheckBox.setVisible(visible);
    }

    boolean isGenericMode() {
        return genericCheckBox.isSelected();
    }

    void installComponent(JComponent component) {
        componentPanel.add(component);
        revalidate();
    }

    /**
     * Only the text is cleared. The values stored in each slot's item are no longer used, because
     * getCriteriaItems reads the fields and not the item.
     */
    private void clear() {
        genericField.setText("");
        for (Slot slot : slots) {
            for (JTextField field : slot.fields) {
                field.setText("");
            }
        }
    }

    /**
     * Copies of the items with the values entered. For a search in generic mode, the generic text
     * goes into every text slot.
     */
    List<CriteriaItem> getCriteriaItems(boolean forSearch) {
        List<CriteriaItem> criteriaItems = new ArrayList<>();
        // Generic text is used only for a search. Any other call reads the slot fields even while
        // the generic box is checked.
        boolean generic = forSearch && isGenericMode();
        for (Slot slot : slots) {
            CriteriaItem criteriaItem = slot.item.copy();
            // Raw-clause items keep the values copied from their slot, whatever the mode.
            if (criteriaItem.getClause() == null) {
                criteriaItem.clearValues();
                if (generic) {
                    // Non-String items, or blank generic text, leave the item with no value.
                    if (criteriaItem.getValueType() == String.class && genericField.getText().trim().length() != 0) {
                        criteriaItem.addValue(genericField.getText().trim());
                    }
                } else {
                    for (Object value : slot.getValues()) {
                        criteriaItem.addValue(value);
                    }
                }
            }
            criteriaItems.add(criteriaItem);
        }
        return criteriaItems;
    }

    /**
     * The entry of one criteria item: two fields for BETWEEN, one otherwise; IN takes values
     * separated by commas.
     */
    private final class Slot {

        private final CriteriaItem item;
        private final List<JTextField> fields = new ArrayList<>();
        private final JPanel component = new JPanel(new GridLayout(1, 0, 4, 0));

        Slot(CriteriaItem item) {
            this.item = item;
            // The key word is trimmed and upper-cased before the test, so " BETWEEN " and
            // "between" both give two fields.
            boolean between = "BETWEEN".equals(item.getKeyWord().trim().toUpperCase());
            Object[] values = item.getValuesCopy();
            for (int i = 0; i < (between ? 2 : 1); i++) {
                JTextField field = new JTextField(14);
                // The second BETWEEN field gets the suffix ".1", e.g. criteria.amount and
                // criteria.amount.1.
                field.setName("criteria." + item.getFieldName() + (i == 0 ? "" : "." + i));
                // IN shows all values in one field joined by commas, e.g. values 3 and 5 give
                // "3,5". Any other key word puts value i in field i, so a BETWEEN item with one
                // value leaves its second field blank.
                if (item.getClause() == null && "IN".equals(item.getKeyWord().trim().toUpperCase())) {
                    List<String> texts = new ArrayList<>();
                    for (Object value : values) {
                        texts.add(format(value));
                    }
                    field.setText(String.join(",", texts));
                } else if (i < values.length) {
                    field.setText(format(values[i]));
                }
                field.addActionListener(e -> view.search());
                fields.add(field);
                component.add(field);
            }
        }

        List<Object> getValues() {
            List<Object> values = new ArrayList<>();
            boolean in = "IN".equals(item.getKeyWord().trim().toUpperCase());
            for (JTextField field : fields) {
                String text = field.getText().trim();
                if (text.length() == 0) {
                    continue;
                }
                // Only IN splits the text at commas; every other key word takes the whole trimmed
                // text as one value.
                for (String part : in ? text.split(",") : new String[]{text}) {
                    // LIKE items, and items with no value type, are converted as String, so a
                    // pattern such as "ab%" is kept as text even when the field is not a String.
                    Class<?> valueType = item.getValueType() == null || "LIKE".equals(item.getKeyWord().trim().toUpperCase())
                            ? String.class : item.getValueType();
                    try {
                        values.add(EntityMapper.convert(part.trim(), valueType));
                    } catch (RuntimeException ex) {
                        // text that is no value of the field's type is left out
                    }
                }
            }
            return values;
        }
    }

    private static String format(Object value) {
        // Dates are shown as yyyy-MM-dd, null as an empty field, and anything else through
        // toString.
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value == null ? "" : value.toString();
    }
}
