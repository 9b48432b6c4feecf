package com.bririren.framework;

import java.awt.event.ActionEvent;
import java.util.List;

/**
 * An action on all the rows loaded into a block; it reads them from the block's temp file.
 */
public abstract class ReadBlockDataAction extends BlockAction {

    public ReadBlockDataAction(View view, Block block) {
        super(view, block);
    }

    /**
     * @param blockSize the number of rows loaded
     */
    public abstract void act(Block block, int blockSize);

    @Override
    void selectionChanged(List<Object> selectedRows) {
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        act(getBlock(), ((CompoundView) getView()).getRows(getBlock()).size());
    }
}
