package com.bririren.framework;

/**
 * Rows loaded into a block from outside; its context answers "loadFromSystemClipboard" with the
 * load type.
 */
public final class Importer {

    public static final String CONTEXT_NAME_IMPORTER = "importer";

    private Importer() {
    }
}
