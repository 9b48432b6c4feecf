package com.solrolin.epbdtm.engine;

import com.bririren.persistence.LocalPersistence;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Connections of the data engine to the database.
 */
public final class Engine {

    /**
     * A connection of its own, for the caller's transaction; the caller closes it.
     */
    public static Connection getAdHocConnection() throws SQLException {
        return LocalPersistence.getNewConnection();
    }

    private Engine() {
    }
}
