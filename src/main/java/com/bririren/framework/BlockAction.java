package com.bririren.framework;

import java.util.List;

import javax.swing.AbstractAction;

/**
 * An action on the rows of a block of a view; it follows the block's selection.
 */
abstract class BlockAction extends AbstractAction {

    private final View view;
    private final Block block;

    BlockAction(View view, Block block) {
        this.view = view;
        this.block = block;
        if (view instanceof CompoundView) {
            ((CompoundView) view).addSelectionSensitiveAction(block, this);
        }
    }

    BlockAction(View view, int blockIndex) {
        this(view, ((CompoundView) view).getBlock(blockIndex));
    }

    public View getView() {
        return view;
    }

    public Block getBlock() {
        return block;
    }

    public ApplicationHome getApplicationHome() {
        return ValueContextUtility.findApplicationHome(block.getValueContexts());
    }

    List<Object> getSelectedRows() {
        return ((CompoundView) view).getSelectedRows(block);
    }

    /**
     * Called when the selected rows of the block change.
     */
    abstract void selectionChanged(List<Object> selectedRows);
}
