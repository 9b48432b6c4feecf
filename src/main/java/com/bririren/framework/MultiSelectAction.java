package com.bririren.framework;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * An action on the selected rows of a block.
 */
public abstract class MultiSelectAction extends BlockAction {

    private final String[] requiredFieldNames;

    /**
     * @param requiredFieldNames fields a row must have a value in to be acted on, or null
     */
    public MultiSelectAction(View view, Block block, String[] requiredFieldNames) {
        super(view, block);
        this.requiredFieldNames = requiredFieldNames;
        setEnabled(false);
    }

    public abstract void act(List<Object> beans);

    @Override
    void selectionChanged(List<Object> selectedRows) {
        setEnabled(!selectedRows.isEmpty());
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<Object> selectedRows = getSelectedRows();
        if (requiredFieldNames != null) {
            selectedRows.removeIf(row -> {
                for (String fieldName : requiredFieldNames) {
                    if (com.bririren.persistence.EntityMapper.getValue(row, fieldName) == null) {
                        return true;
                    }
                }
                return false;
            });
        }
        act(selectedRows);
    }
}
