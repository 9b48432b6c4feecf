package com.bririren.framework;

/**
 * Base of the applications that describe their data as blocks.
 */
public abstract class AbstractApplication implements Application {

    public abstract Block[] getBlocks();
}
