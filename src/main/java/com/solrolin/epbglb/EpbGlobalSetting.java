package com.solrolin.epbglb;

import java.util.logging.Level;

/**
 * Settings shared by every application.
 */
public final class EpbGlobalSetting {

    /**
     * The level at which the applications log the errors they catch.
     */
    public static Level getLoggingLevel() {
        return Level.SEVERE;
    }

    private EpbGlobalSetting() {
    }
}
