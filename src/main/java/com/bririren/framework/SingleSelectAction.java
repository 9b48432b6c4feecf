package com.bririren.framework;

import com.bririren.persistence.EntityMapper;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * An action on the one selected row of a block; it gets a copy of the row.
 */
public abstract class SingleSelectAction extends BlockAction {

    public SingleSelectAction(View view, Block block) {
        super(view, block);
        setEnabled(false);
    }

    public SingleSelectAction(View view, int blockIndex) {
        super(view, blockIndex);
        setEnabled(false);
    }

    public abstract void act(Object beanCopyToActOn);

    /**
     * Whether the action can act on the row, beyond its being the only one selected.
     */
    public boolean furtherCheckEnabled(Object bean) {
        return true;
    }

    @Override
    void selectionChanged(List<Object> selectedRows) {
        setEnabled(selectedRows.size() == 1 && furtherCheckEnabled(selectedRows.get(0)));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        List<Object> selectedRows = getSelectedRows();
        if (selectedRows.size() == 1 && furtherCheckEnabled(selectedRows.get(0))) {
            act(EntityMapper.copy(selectedRows.get(0)));
        }
    }
}
