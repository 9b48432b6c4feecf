/*
 * Stand-in for the application server's remote function calls. There is no server here: each call
 * is carried out on the same local database the program uses (LocalPersistence), so the data a
 * caller pulls or pushes is real.
 */
package com.bririren.rfc;

import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.LocalPersistence;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class EPBRemoteFunctionCall {

    private static final Log LOG = LogFactory.getLog(EPBRemoteFunctionCall.class);
    private static final String MSG_ID = "MSG_ID";
    private static final String MSG = "MSG";
    private static final String OK = "OK";

    public static List<Object> pullEntities(String sql, Object[] parameters, Class<?> entityClass) {
        return LocalPersistence.getResultList(entityClass, sql, parameters);
    }

    public static List<Object> pullEntities(String sql, Class<?> entityClass) {
        return pullEntities(sql, new Object[0], entityClass);
    }

    /**
     * Merges the entities into the server's tables by REC_KEY, in one transaction.
     *
     * @return the reply: MSG_ID is OK on success
     */
    public static Properties customPushEntities(String charset, String appCode, String orgId, String locId, String userId,
            List<Object> entities, String[] options) {
        return inTransaction("pushing entities", (connection, reply) -> {
            for (Object entity : entities) {
                mergeSkipping(connection, entity, options == null ? new String[0] : options);
            }
        });
    }

    /**
     * The work of a call done in one transaction on the server's database.
     */
    private interface TransactionWork {

        void run(Connection connection, Properties reply) throws Exception;
    }

    /**
     * Runs the work in one transaction and answers MSG_ID OK with what the work put in the reply;
     * on a failure everything is rolled back and the reply is only MSG_ID ERROR with the MSG.
     */
    private static Properties inTransaction(String what, TransactionWork work) {
        Properties reply = new Properties();
        Connection connection = null;
        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);
            work.run(connection, reply);
            connection.commit();
            reply.setProperty(MSG_ID, OK);
        } catch (Throwable throwable) {
            LOG.error("error " + what, throwable);
            LocalPersistence.rollbackConnection(connection);
            reply.clear();
            reply.setProperty(MSG_ID, "ERROR");
            reply.setProperty(MSG, String.valueOf(throwable.getMessage()));
        } finally {
            LocalPersistence.closeConnection(connection);
        }
        return reply;
    }

    /**
     * Stores an attachment on the server: the content becomes a file of the server's attachment
     * folder (setting com.bririren.rfc.attachmentFolder, by default data/attach under the launch
     * folder) named by a new file id, and the attachment row (an EpAttach) is inserted with a new
     * REC_KEY and that FILE_ID. Nothing is kept when either fails.
     *
     * @return the reply: MSG_ID is OK on success, REC_KEY and FILE_ID are those stored
     */
    public static Properties uploadAttachment(String orgId, String userId, Object attachment, byte[] content) {
        final File[] written = new File[1];
        Properties reply = inTransaction("uploading attachment of " + userId + " at " + orgId, (connection, result) -> {
            BigDecimal recKey = LocalPersistence.nextRecKey(connection);
            String fileId = "ATT" + recKey.toPlainString();
            Object row = EntityMapper.copy(attachment);
            EntityMapper.setValue(row, "recKey", recKey);
            EntityMapper.setValue(row, "fileId", fileId);
            File folder = getAttachmentFolder();
            folder.mkdirs();
            written[0] = new File(folder, fileId);
            Files.write(written[0].toPath(), content);
            EntityMapper.insert(connection, row);
            result.setProperty("REC_KEY", recKey.toPlainString());
            result.setProperty("FILE_ID", fileId);
        });
        if (!OK.equals(reply.getProperty(MSG_ID)) && written[0] != null) {
            written[0].delete();
        }
        return reply;
    }

    /**
     * Removes an attachment from the server: its row (an EpAttach, by REC_KEY) and then the file
     * of its FILE_ID in the attachment folder.
     *
     * @return the reply: MSG_ID is OK on success
     */
    public static Properties deleteAttachment(String orgId, String userId, Object attachment) {
        Properties reply = inTransaction("deleting attachment of " + userId + " at " + orgId,
                (connection, result) -> EntityMapper.delete(connection, attachment));
        Object fileId = EntityMapper.getValue(attachment, "fileId");
        if (OK.equals(reply.getProperty(MSG_ID)) && fileId != null) {
            getAttachmentFile(fileId.toString()).delete();
        }
        return reply;
    }

    /**
     * The content of the attachment file of the id, or null when the server has none.
     */
    public static byte[] downloadAttachment(String fileId) {
        if (fileId == null || fileId.length() == 0) {
            return null;
        }
        File file = getAttachmentFile(fileId);
        try {
            return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        } catch (Exception ex) {
            LOG.error("error downloading attachment " + fileId, ex);
            return null;
        }
    }

    /**
     * The file of the id in the attachment folder; only the id's last name counts.
     */
    private static File getAttachmentFile(String fileId) {
        return new File(getAttachmentFolder(), new File(fileId).getName());
    }

    private static File getAttachmentFolder() {
        return new File(System.getProperty("com.bririren.rfc.attachmentFolder",
                new File(System.getProperty("user.dir"), "data/attach").getAbsolutePath()));
    }

    /**
     * Runs the query and returns its rows as disconnected row sets (here one).
     */
    public static List<javax.sql.RowSet> pullRowSet(String sql) {
        List<javax.sql.RowSet> rowSets = new java.util.ArrayList<>();
        try (java.sql.Statement statement = LocalPersistence.getSharedConnection().createStatement();
                ResultSet resultSet = statement.executeQuery(sql)) {
            javax.sql.rowset.CachedRowSet rowSet = javax.sql.rowset.RowSetProvider.newFactory().createCachedRowSet();
            rowSet.populate(resultSet);
            rowSets.add(rowSet);
        } catch (Exception ex) {
            LOG.error("error pulling row set: " + sql, ex);
        }
        return rowSets;
    }

    /**
     * Merges the entity by REC_KEY, leaving out the columns named "TABLE.COLUMN" among the
     * skipping columns: an existing row keeps its values there, a new row gets none.
     */
    private static void mergeSkipping(Connection connection, Object entity, String[] skippingColumns) throws java.sql.SQLException {
        String tableName = EntityMapper.getTableName(entity.getClass());
        java.util.Map<String, Object> values = EntityMapper.toColumnValues(connection, entity);
        for (String skippingColumn : skippingColumns) {
            if (skippingColumn.toUpperCase().startsWith(tableName + ".")) {
                values.remove(skippingColumn.substring(tableName.length() + 1).toUpperCase());
            }
        }
        Object recKey = values.remove("REC_KEY");
        int updated = 0;
        if (recKey != null) {
            java.util.List<Object> parameters = new java.util.ArrayList<>(values.values());
            parameters.add(recKey);
            StringBuilder sql = new StringBuilder("UPDATE " + tableName + " SET REC_KEY = REC_KEY");
            for (String column : values.keySet()) {
                sql.append(", ").append(column).append(" = ?");
            }
            try (PreparedStatement statement = connection.prepareStatement(sql + " WHERE REC_KEY = ?")) {
                EntityMapper.bind(statement, parameters.toArray());
                updated = statement.executeUpdate();
            }
        }
        if (updated == 0) {
            java.util.Map<String, Object> insertValues = new java.util.LinkedHashMap<>();
            insertValues.put("REC_KEY", recKey);
            insertValues.putAll(values);
            String marks = String.join(", ", java.util.Collections.nCopies(insertValues.size(), "?"));
            try (PreparedStatement statement = connection.prepareStatement("INSERT INTO " + tableName + " ("
                    + String.join(", ", insertValues.keySet()) + ") VALUES (" + marks + ")")) {
                EntityMapper.bind(statement, insertValues.values().toArray());
                statement.executeUpdate();
            }
        }
    }

    /**
     * Fills a report of the server: the JasperReports design named by the file name (with or
     * without its extension) among the server's reports, which are the .jrxml files shipped with
     * this stand-in under com/bririren/rfc/reports. The report runs on the server's database and
     * gets the parameters CHARSET, APP_CODE, ORG_ID, LOC_ID, USER_ID, REC_KEY (the first document
     * key) and REC_KEYS (all of them, as a list of numbers).
     *
     * @return the filled report, or null when the server has no such report or filling it failed
     */
    public static net.sf.jasperreports.engine.JasperPrint pullJasperPrint(String charset, String appCode, String orgId, String locId,
            String userId, String reportFileName, String[] documentRecKeys) {
        String reportName = new File(reportFileName).getName().replaceFirst("\\.(jasper|jrxml)$", "");
        Connection connection = null;
        try (java.io.InputStream design = EPBRemoteFunctionCall.class.getResourceAsStream("reports/" + reportName + ".jrxml")) {
            if (design == null) {
                LOG.error("no report " + reportFileName);
                return null;
            }
            java.util.List<BigDecimal> recKeys = new java.util.ArrayList<>();
            for (String documentRecKey : documentRecKeys) {
                recKeys.add(new BigDecimal(documentRecKey.trim()));
            }
            java.util.Map<String, Object> parameters = new java.util.HashMap<>();
            parameters.put("CHARSET", charset);
            parameters.put("APP_CODE", appCode);
            parameters.put("ORG_ID", orgId);
            parameters.put("LOC_ID", locId);
            parameters.put("USER_ID", userId);
            parameters.put("REC_KEY", recKeys.isEmpty() ? null : recKeys.get(0));
            parameters.put("REC_KEYS", recKeys);
            net.sf.jasperreports.engine.JasperReport report = net.sf.jasperreports.engine.JasperCompileManager.compileReport(design);
            connection = LocalPersistence.getNewConnection();
            return net.sf.jasperreports.engine.JasperFillManager.fillReport(report, parameters, connection);
        } catch (Throwable throwable) {
            LOG.error("error filling report " + reportFileName, throwable);
            return null;
        } finally {
            LocalPersistence.closeConnection(connection);
        }
    }

    /**
     * Marks the documents of the application as printed with the report (table EP_DOC_PRINT, one
     * row per application, document key and report): the print flag is set and the times printed
     * counted, by the user at the site, in one transaction.
     *
     * @return the reply: MSG_ID is OK on success
     */
    public static Properties updatePrintFlg(String charset, String siteNum, String appCode, String userId, String reportCode,
            List<Object> recKeys) {
        return inTransaction("updating print flag", (connection, reply) -> {
            for (Object recKey : recKeys) {
                Object[] parameters = new Object[]{siteNum, userId, new java.sql.Timestamp(System.currentTimeMillis()), appCode,
                    new BigDecimal(recKey.toString().trim()), reportCode};
                int updated;
                try (PreparedStatement statement = connection.prepareStatement("UPDATE EP_DOC_PRINT SET PRINT_FLG = 'Y',"
                        + " PRINT_TIMES = PRINT_TIMES + 1, SITE_NUM = ?, USER_ID = ?, LASTUPDATE = ?"
                        + " WHERE APP_CODE = ? AND SRC_REC_KEY = ? AND REPORT_CODE = ?")) {
                    EntityMapper.bind(statement, parameters);
                    updated = statement.executeUpdate();
                }
                if (updated == 0) {
                    try (PreparedStatement statement = connection.prepareStatement("INSERT INTO EP_DOC_PRINT (SITE_NUM, USER_ID, LASTUPDATE,"
                            + " APP_CODE, SRC_REC_KEY, REPORT_CODE, PRINT_FLG, PRINT_TIMES) VALUES (?, ?, ?, ?, ?, ?, 'Y', 1)")) {
                        EntityMapper.bind(statement, parameters);
                        statement.executeUpdate();
                    }
                }
            }
        });
    }

    /**
     * The prepaid card service of the server. Action "Check" answers the balance of the
     * customer's prepaid card in the org (table EPP_BALANCE).
     *
     * @return the reply: MSG_ID is OK and BALANCE the balance; another MSG_ID with MSG when the
     * customer has no card or the action is unknown
     */
    public static Properties ePpAction(String orgId, String custId, String action) {
        Properties reply = new Properties();
        if (!"Check".equals(action)) {
            reply.setProperty(MSG_ID, "ERROR");
            reply.setProperty(MSG, "Unknown prepaid card action " + action);
            return reply;
        }
        BigDecimal balance = null;
        try (PreparedStatement statement = LocalPersistence.getSharedConnection().prepareStatement(
                "SELECT BALANCE FROM EPP_BALANCE WHERE ORG_ID = ? AND CUST_ID = ?")) {
            EntityMapper.bind(statement, new Object[]{orgId, custId});
            try (ResultSet resultSet = statement.executeQuery()) {
                balance = resultSet.next() ? resultSet.getBigDecimal(1) : null;
            }
        } catch (Exception ex) {
            LOG.error("error reading prepaid card balance", ex);
            reply.setProperty(MSG_ID, "ERROR");
            reply.setProperty(MSG, String.valueOf(ex.getMessage()));
            return reply;
        }
        if (balance == null) {
            reply.setProperty(MSG_ID, "ERROR");
            reply.setProperty(MSG, "Customer " + custId + " has no prepaid card");
            return reply;
        }
        reply.setProperty(MSG_ID, OK);
        reply.setProperty("BALANCE", balance.stripTrailingZeros().toPlainString());
        return reply;
    }

    public static boolean isResponsive(Properties reply) {
        return reply != null && reply.getProperty(MSG_ID) != null;
    }

    public static boolean isPositiveResponse(Properties reply) {
        return reply != null && OK.equals(reply.getProperty(MSG_ID));
    }

    private EPBRemoteFunctionCall() {
    }
}
