package com.bririren.framework;

import com.bririren.persistence.EntityMapper;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * An action that changes the one selected row of a block: it gets a copy of the row, and the
 * block then shows the copy as changed by the action.
 */
public abstract class SingleSelectUpdateAction extends BlockAction {

    /**
     * True lets the action change rows the security control forbids to remove or change.
     */
    protected boolean byPassRecordControl;

    public SingleSelectUpdateAction(View view, Block block) {
        super(view, block);
        setEnabled(false);
    }

    public abstract void update(Object beanCopyToUpdate);

    /**
     * Called with the block's value contexts before update; nothing by default.
     */
    public void initialize(ValueContext[] valueContexts) {
    }

    /**
     * Called after update; nothing by default.
     */
    public void cleanup() {
    }

    @Override
    void selectionChanged(List<Object> selectedRows) {
        setEnabled(selectedRows.size() == 1 && isUpdateAllowed(selectedRows.get(0)));
    }

    private boolean isUpdateAllowed(Object row) {
        SecurityControl securityControl = ((CompoundView) getView()).getSecurityControl();
        return byPassRecordControl || securityControl == null || securityControl.isRemoveRowAllowed(getBlock(), row);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<Object> selectedRows = getSelectedRows();
        if (selectedRows.size() != 1 || !isUpdateAllowed(selectedRows.get(0))) {
            return;
        }
        Object row = selectedRows.get(0);
        Object copy = EntityMapper.copy(row);
        initialize(((CompoundView) getView()).getValueContexts(getBlock()));
        try {
            update(copy);
        } finally {
            cleanup();
        }
        if (!EntityMapper.describe(copy).equals(EntityMapper.describe(row))) {
            ((CompoundView) getView()).replaceRow(getBlock(), row, copy);
        }
    }
}
