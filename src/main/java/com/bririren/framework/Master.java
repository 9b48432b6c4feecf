package com.bririren.framework;

/**
 * A maintenance of the rows of a root block and its sub-blocks: search, new, edit, duplicate,
 * delete.
 */
public class Master extends Compound {

    /**
     * Its context answers "genericMode" (Boolean) and "searchingBlock" (Block).
     */
    public static final String CONTEXT_NAME_MASTER = "master";

    public Master(Block rootBlock) {
        super(rootBlock);
    }

    /**
     * Masters read the local database.
     */
    public static boolean isLocalQuery() {
        return true;
    }

    @Override
    String getContextName() {
        return CONTEXT_NAME_MASTER;
    }
}
