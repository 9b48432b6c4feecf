package com.bririren.framework;

/**
 * What the user may change in the blocks of an application.
 */
public interface SecurityControl {

    boolean isViewFieldAllowed(Block block, String fieldName);

    boolean isUpdateFieldAllowed(Block block, Object rowObject, String fieldName);

    boolean isRemoveRowAllowed(Block block, Object rowObject);

    void cleanup();
}
