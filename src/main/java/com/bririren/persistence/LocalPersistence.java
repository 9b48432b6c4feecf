/*
 * Owns a single process-wide H2 connection, opened lazily by initialize under the class lock, on
 * which queries and metadata lookups run. On the first open it checks for the EP_APP table and,
 * when that table is absent, runs schema.sql and then data.sql from the classpath.
 * getNewConnection hands out extra connections to the same URL, which the caller must close, while
 * closeConnection refuses to close the shared one. Only shutdown closes the shared connection, and
 * the next request then reopens it. The remaining helpers close or roll back JDBC objects and log
 * failures rather than throw.
 */
package com.bririren.persistence;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.h2.tools.RunScript;

/**
 * The local database: one embedded H2 database in Oracle mode. Its URL is the system property
 * {@value #URL_PROPERTY}; by default it is a file database under the launch folder. An empty
 * database is created from schema.sql and data.sql.
 */
public final class LocalPersistence {

    public static final String URL_PROPERTY = "com.bririren.persistence.url";
    /**
     * The settings every URL of the database carries: Oracle mode, as the program's SQL is
     * written for it.
     */
    public static final String URL_OPTIONS = ";MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE";
    private static final Log LOG = LogFactory.getLog(LocalPersistence.class);
    /**
     * The single shared connection; null before initialize, after a failed open and after
     * shutdown.
     */
    private static Connection sharedConnection;
    /**
     * Set by initialize and reused by getNewConnection, so extra connections reach the same
     * database.
     */
    private static String url;

    /**
     * Opens the database, creating its tables and seed rows when it is empty.
     */
    public static synchronized boolean initialize() {
        if (sharedConnection != null) {
            return true;
        }
        // When the system property is set it replaces the whole URL, so it must carry URL_OPTIONS
        // itself.
        url = System.getProperty(URL_PROPERTY,
                "jdbc:h2:file:" + new File(System.getProperty("user.dir"), "data/shell").getAbsolutePath()
                + URL_OPTIONS);
        try {
            sharedConnection = DriverManager.getConnection(url);
            // EP_APP marks a database that has already been built; schema.sql must run before
            // data.sql because the seed rows need its tables.
            if (!hasTable(sharedConnection, "EP_APP")) {
                runScript(sharedConnection, "/schema.sql");
                runScript(sharedConnection, "/data.sql");
                LOG.info("database created: " + url);
            }
            return true;
        } catch (Exception ex) {
            LOG.error("error opening database " + url, ex);
            // The field is cleared before closing because closeConnection skips whatever equals
            // the shared connection and would otherwise leave the failed one open.
            Connection failed = sharedConnection;
            sharedConnection = null;
            closeConnection(failed);
            return false;
        }
    }

    private static boolean hasTable(Connection connection, String tableName) throws SQLException {
        try (ResultSet resultSet = connection.getMetaData().getTables(null, null, tableName, null)) {
            // Any matching row means the table exists.
            return resultSet.next();
        }
    }

    private static void runScript(Connection connection, String resource) throws Exception {
        try (InputStream in = LocalPersistence.class.getResourceAsStream(resource)) {
            // A missing resource gives a null stream, which fails here and makes initialize return
            // false.
            RunScript.execute(connection, new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    public static synchronized Connection getSharedConnection() {
        // This can still return null when opening fails, so callers must check.
        if (sharedConnection == null) {
            initialize();
        }
        return sharedConnection;
    }

    public static Connection getNewConnection() throws SQLException {
        // Called first so that the URL is set and the database created before a second connection
        // is opened.
        getSharedConnection();
        return DriverManager.getConnection(url);
    }

    /**
     * Runs a query on the local database and maps each row to a new bean of the class.
     */
    public static List<Object> getResultList(Class<?> beanClass, String sql, Object... parameters) {
        List<Object> beans = new ArrayList<>();
        Connection connection = getSharedConnection();
        // With no database the result is an empty list rather than an exception.
        if (connection == null) {
            return beans;
        }
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            EntityMapper.bind(statement, parameters);
            try (ResultSet resultSet = statement.executeQuery()) {
                beans.addAll(EntityMapper.toBeans(beanClass, resultSet));
            }
        } catch (SQLException ex) {
            // SQL errors are logged and an empty list is returned, because nothing is added until
            // toBeans finishes; reflection errors from toBeans are not caught and propagate.
            LOG.error("error querying: " + sql, ex);
        }
        return beans;
    }

    /**
     * A new record key from sequence EP_REC_KEY_SEQ.
     */
    public static java.math.BigDecimal nextRecKey(Connection connection) throws SQLException {
        // DUAL and the NEXT VALUE FOR form both work in H2's Oracle mode; each call consumes one
        // value of the sequence.
        try (PreparedStatement statement = connection.prepareStatement("SELECT NEXT VALUE FOR EP_REC_KEY_SEQ FROM DUAL");
                ResultSet resultSet = statement.executeQuery()) {
            resultSet.next();
            return resultSet.getBigDecimal(1);
        }
    }

    public static void closeResultSet(ResultSet resultSet) {
        try {
            if (resultSet != null) {
                resultSet.close();
            }
        } catch (Throwable ex) {
            LOG.debug("error closing result set", ex);
        }
    }

    public static void closeStatement(Statement statement) {
        try {
            if (statement != null) {
                statement.close();
            }
        } catch (Throwable ex) {
            LOG.debug("error closing statement", ex);
        }
    }

    /**
     * Closes a connection; the shared connection stays open until shutdown.
     */
    public static void closeConnection(Connection connection) {
        try {
            // The shared connection is left open so that later callers can keep using it.
            if (connection != null && connection != sharedConnection) {
                connection.close();
            }
        } catch (Throwable ex) {
            LOG.debug("error closing connection", ex);
        }
    }

    public static void rollbackConnection(Connection connection) {
        try {
            if (connection != null) {
                connection.rollback();
            }
        } catch (Throwable ex) {
            LOG.debug("error rolling back", ex);
        }
    }

    public static synchronized void shutdown() {
        Connection connection = sharedConnection;
        // Cleared first so that a later getSharedConnection reopens the database through
        // initialize.
        sharedConnection = null;
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Throwable ex) {
            LOG.debug("error closing database", ex);
        }
    }

    private LocalPersistence() {
    }
}
