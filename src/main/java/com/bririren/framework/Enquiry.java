package com.bririren.framework;

/**
 * A search over the rows of a root block and its sub-blocks.
 */
public class Enquiry extends Compound {

    /**
     * Its context answers "genericMode" (Boolean) and "searchingBlock" (Block).
     */
    public static final String CONTEXT_NAME_ENQUIRY = "enquiry";
    private boolean hintsEnabled = true;

    public Enquiry(Block rootBlock) {
        super(rootBlock);
    }

    public void setHintsEnabled(boolean hintsEnabled) {
        this.hintsEnabled = hintsEnabled;
    }

    @Override
    String getContextName() {
        return CONTEXT_NAME_ENQUIRY;
    }
}
