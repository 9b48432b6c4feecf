package com.solrolin.epbtls.framework.action;

import com.bririren.framework.Block;
import com.bririren.framework.CompoundView;
import com.bririren.framework.LOVViewBuilder;
import com.bririren.framework.SingleSelectAction;
import com.bririren.framework.Validation;
import com.bririren.framework.View;
import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.lov.LOVBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.swing.Action;
import javax.swing.JOptionPane;

/**
 * Assigns several entries of a pick list to the selected row of a block at once: each entry
 * picked becomes a new row of the child block (the sub-block of the child class). The new row
 * takes the parent key fields from the parent row, the list fields from the entry's columns of
 * the same names (else from its columns in order), and the further fields from the entry's
 * columns of the same names (else from the columns after the list fields). Entries the parent row
 * already has are left out.
 */
public class AssignAction extends SingleSelectAction {

    private final Class<?> childClass;
    private final String[] parentKeyFieldNames;
    private final String[] lovFieldNames;
    private final String[] furtherFieldNames;
    private final LOVBean lovBean;

    public AssignAction(View view, Block parentBlock, Properties appConfig, Class<?> childClass, String[] parentKeyFieldNames,
            String[] lovFieldNames, LOVBean lovBean) {
        this(view, parentBlock, appConfig, childClass, parentKeyFieldNames, lovFieldNames, new String[0], lovBean);
    }

    public AssignAction(View view, Block parentBlock, Properties appConfig, Class<?> childClass, String[] parentKeyFieldNames,
            String[] lovFieldNames, String[] furtherFieldNames, LOVBean lovBean) {
        super(view, parentBlock);
        this.childClass = childClass;
        this.parentKeyFieldNames = parentKeyFieldNames;
        this.lovFieldNames = lovFieldNames;
        this.furtherFieldNames = furtherFieldNames;
        this.lovBean = lovBean;
        putValue(Action.NAME, "Assign");
    }

    /**
     * The block whose rows are assigned: the sub-block of the child class.
     */
    public Block getChildBlock() {
        for (Block subBlock : getBlock().getSubBlocks()) {
            if (subBlock.getTemplateClass() == childClass) {
                return subBlock;
            }
        }
        return null;
    }

    @Override
    public void act(Object beanCopyToActOn) {
        String refusal = checkAssignable(beanCopyToActOn);
        if (refusal != null) {
            JOptionPane.showMessageDialog(getView(), refusal, (String) getValue(Action.NAME), JOptionPane.WARNING_MESSAGE);
            return;
        }
        List<Map<String, Object>> lovRows = LOVViewBuilder.showLOVRowsDialog((String) getValue(Action.NAME), lovBean,
                ((CompoundView) getView()).getValueContexts(getChildBlock()), true, null, null, getView());
        if (lovRows == null) {
            return;
        }
        List<String> descriptions = new ArrayList<>();
        for (Validation validation : assign(beanCopyToActOn, lovRows)) {
            descriptions.add(validation.getResultDescription());
        }
        if (!descriptions.isEmpty()) {
            JOptionPane.showMessageDialog(getView(), String.join("\n", descriptions), (String) getValue(Action.NAME), JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * Adds a row of the child block for each entry the parent row does not have yet.
     *
     * @return the refusals of the rows that could not be stored
     */
    public List<Validation> assign(Object parentRow, List<Map<String, Object>> lovRows) {
        List<Validation> refusals = new ArrayList<>();
        String refusal = checkAssignable(parentRow);
        if (refusal != null) {
            Validation validation = new Validation();
            validation.setResultLevel(2);
            validation.setResultDescription(refusal);
            refusals.add(validation);
            return refusals;
        }
        CompoundView view = (CompoundView) getView();
        Block childBlock = getChildBlock();
        List<Object> assignedRows = view.getRows(childBlock);
        for (Map<String, Object> lovRow : lovRows) {
            Object row = view.createRow(childBlock);
            linkToParent(parentRow, row);
            List<Object> values = new ArrayList<>(lovRow.values());
            fill(row, lovFieldNames, lovRow, values, 0);
            fill(row, furtherFieldNames, lovRow, values, lovFieldNames.length);
            if (!isAssigned(assignedRows, row)) {
                refusals.addAll(view.storeRow(childBlock, row));
                assignedRows.add(row);
            }
        }
        return refusals;
    }

    /**
     * Why no rows can be assigned to the parent row, or null.
     */
    protected String checkAssignable(Object parentRow) {
        return null;
    }

    /**
     * Makes the new row one of the parent row's: it takes the parent key fields.
     */
    protected void linkToParent(Object parentRow, Object row) {
        for (String fieldName : parentKeyFieldNames) {
            EntityMapper.setValue(row, fieldName, EntityMapper.getValue(parentRow, fieldName));
        }
    }

    private static void fill(Object row, String[] fieldNames, Map<String, Object> lovRow, List<Object> values, int offset) {
        for (int i = 0; i < fieldNames.length; i++) {
            String columnName = EntityMapper.getColumnName(fieldNames[i]);
            if (lovRow.containsKey(columnName)) {
                EntityMapper.setValue(row, fieldNames[i], lovRow.get(columnName));
            } else if (offset + i < values.size()) {
                EntityMapper.setValue(row, fieldNames[i], values.get(offset + i));
            }
        }
    }

    private boolean isAssigned(List<Object> assignedRows, Object row) {
        for (Object assignedRow : assignedRows) {
            boolean same = true;
            for (String fieldName : lovFieldNames) {
                Object value = EntityMapper.getValue(row, fieldName);
                same &= value != null && value.equals(EntityMapper.getValue(assignedRow, fieldName));
            }
            if (same) {
                return true;
            }
        }
        return false;
    }
}
