package com.solrolin.epbtls.framework.action;

import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.Master;
import com.bririren.framework.SingleSelectAction;
import com.bririren.framework.Validation;
import com.bririren.framework.View;
import com.bririren.persistence.EntityMapper;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Copies the selected row of a master block as a new record: the user enters the new key fields
 * and the other fields named (they start with the values the copy keeps). The copy is reset by the
 * block's duplicate resetter before it is stored.
 */
public class CopyMasterAction extends SingleSelectAction {

    private final String[] keyFieldNames;
    private final String[] otherFieldNames;

    public CopyMasterAction(View view, Block block, Master master, Properties appConfig, String[] keyFieldNames, String[] otherFieldNames) {
        super(view, block);
        this.keyFieldNames = keyFieldNames;
        this.otherFieldNames = otherFieldNames;
        putValue(Action.NAME, "Copy");
    }

    @Override
    public void act(Object beanCopyToActOn) {
        Map<String, JTextField> fields = new LinkedHashMap<>();
        JPanel panel = new JPanel(new GridLayout(0, 2, 4, 4));
        for (String fieldName : keyFieldNames) {
            fields.put(fieldName, new JTextField(18));
        }
        Object duplicate = ((CompoundView) getView()).duplicateRow(getBlock(), beanCopyToActOn);
        for (String fieldName : otherFieldNames) {
            Object value = EntityMapper.getValue(duplicate, fieldName);
            fields.put(fieldName, new JTextField(value == null ? "" : value.toString(), 18));
        }
        for (Map.Entry<String, JTextField> entry : fields.entrySet()) {
            entry.getValue().setName(entry.getKey());
            panel.add(new JLabel(entry.getKey()));
            panel.add(entry.getValue());
        }
        String title = (String) getValue(Action.NAME);
        if (JOptionPane.showConfirmDialog(getView(), panel, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return;
        }
        Map<String, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, JTextField> entry : fields.entrySet()) {
            values.put(entry.getKey(), entry.getValue().getText().trim());
        }
        List<String> descriptions = new ArrayList<>();
        for (Validation validation : copy(beanCopyToActOn, values)) {
            descriptions.add(validation.getResultDescription());
        }
        if (!descriptions.isEmpty()) {
            JOptionPane.showMessageDialog(getView(), String.join("\n", descriptions), title, JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Stores a copy of the row with the values of the named fields.
     *
     * @return the refusals; empty when the copy was stored
     */
    public List<Validation> copy(Object row, Map<String, Object> values) {
        CompoundView view = (CompoundView) getView();
        Object copy = view.duplicateRow(getBlock(), row);
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            EntityMapper.setValue(copy, entry.getKey(), entry.getValue());
        }
        return view.storeRow(getBlock(), copy);
    }
}
