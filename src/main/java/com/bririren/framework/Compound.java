package com.bririren.framework;

import java.util.ArrayList;
import java.util.List;

/**
 * What a master and an enquiry share: the root block, the value contexts handed to the blocks and
 * the security control.
 */
abstract class Compound {

    private final Block rootBlock;
    private final List<ValueContext> valueContexts = new ArrayList<>();
    private SecurityControl securityControl;

    Compound(Block rootBlock) {
        this.rootBlock = rootBlock;
    }

    public Block getRootBlock() {
        return rootBlock;
    }

    public void addValueContext(ValueContext valueContext) {
        valueContexts.add(valueContext);
    }

    public ValueContext[] getValueContexts() {
        return valueContexts.toArray(new ValueContext[0]);
    }

    public SecurityControl getSecurityControl() {
        return securityControl;
    }

    public void setSecurityControl(SecurityControl securityControl) {
        this.securityControl = securityControl;
    }

    /**
     * The name of the context that tells the blocks of the search mode and the searched block.
     */
    abstract String getContextName();
}
