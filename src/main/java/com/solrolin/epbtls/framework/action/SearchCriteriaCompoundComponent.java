/*
 * A left-aligned strip with a sorted list of the root template's property names, a list of
 * comparison key words and an add button. Pressing the button passes both current selections to
 * addCriteriaItem. addCriteriaItem reads the enquiry view's current criteria set, adds a new
 * CriteriaItem to it and hands the set back as preloaded criteria. The listener is kept in a field
 * so that cleanup can detach that same instance.
 */
package com.solrolin.epbtls.framework.action;

import com.bririren.framework.CompoundView;
import com.bririren.framework.CriteriaItem;
import com.bririren.framework.EnquiryViewBuilder;
import com.bririren.framework.View;
import com.bririren.persistence.EntityMapper;

import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Lets the user compose the search form: pick any field of the root block and a comparison, and
 * a slot for it is added to the criteria already there, keeping the values entered.
 */
public class SearchCriteriaCompoundComponent extends JPanel {

    /**
     * The word operators carry surrounding spaces and the symbols carry none; the chosen string is
     * stored on the criterion unchanged.
     */
    private static final String[] KEY_WORDS = {"=", " LIKE ", ">=", "<=", " BETWEEN ", " IN "};
    private final View view;
    private final JComboBox<String> fieldComboBox = new JComboBox<>();
    private final JComboBox<String> keyWordComboBox = new JComboBox<>(KEY_WORDS);
    private final JButton addButton = new JButton("Add criterion");
    /**
     * The listener is held in a field, not passed inline, so that cleanup removes the exact
     * instance that was registered.
     */
    private final ActionListener addListener = e -> addCriteriaItem((String) fieldComboBox.getSelectedItem(),
            (String) keyWordComboBox.getSelectedItem());

    public SearchCriteriaCompoundComponent(View view) {
        super(new FlowLayout(FlowLayout.LEFT, 4, 0));
        this.view = view;
        List<String> fieldNames = new ArrayList<>();
        for (PropertyDescriptor descriptor : EntityMapper.getProperties(((CompoundView) view).getRootBlock().getTemplateClass()).values()) {
            fieldNames.add(descriptor.getName());
        }
        // A null comparator sorts the names in natural, alphabetical order.
        fieldNames.sort(null);
        for (String fieldName : fieldNames) {
            fieldComboBox.addItem(fieldName);
        }
        fieldComboBox.setName("criteriaField");
        keyWordComboBox.setName("criteriaKeyWord");
        addButton.setName("addCriterion");
        addButton.addActionListener(addListener);
        add(new JLabel("Field"));
        add(fieldComboBox);
        add(keyWordComboBox);
        add(addButton);
    }

    /**
     * Adds an empty slot comparing the field by the key word to the search form.
     */
    public void addCriteriaItem(String fieldName, String keyWord) {
        PropertyDescriptor descriptor = EntityMapper.getProperty(((CompoundView) view).getRootBlock().getTemplateClass(), fieldName);
        // A name that is not a property of the root template leaves the criteria untouched.
        if (descriptor == null) {
            return;
        }
        // The existing set is extended and written back rather than rebuilt, so the slots already
        // there stay in it.
        Set<CriteriaItem> criteriaItems = EnquiryViewBuilder.getCurrentCriteriaItems(view);
        // The property type is given so the slot knows what kind of value it compares.
        CriteriaItem criteriaItem = new CriteriaItem(fieldName, descriptor.getPropertyType());
        criteriaItem.setKeyWord(keyWord);
        criteriaItems.add(criteriaItem);
        EnquiryViewBuilder.setPreloadedCriteriaItems(view, criteriaItems);
    }

    /**
     * This removes only the add listener; it should be called when the panel is discarded.
     */
    public void cleanup() {
        addButton.removeActionListener(addListener);
    }
}
