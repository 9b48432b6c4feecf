/*
 * Stand-in for the application server's remote function calls. There is no server here: each call
 * is carried out on the same local database the program uses (LocalPersistence), so the data a
 * caller pulls or pushes is real.
 */
package com.bririren.rfc;

import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.LocalPersistence;

import java.sql.Connection;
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
        Properties reply = new Properties();
        Connection connection = null;
        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);
            for (Object entity : entities) {
                EntityMapper.merge(connection, entity);
            }
            connection.commit();
            reply.setProperty(MSG_ID, OK);
        } catch (Throwable throwable) {
            LOG.error("error pushing entities", throwable);
            LocalPersistence.rollbackConnection(connection);
            reply.setProperty(MSG_ID, "ERROR");
            reply.setProperty(MSG, String.valueOf(throwable.getMessage()));
        } finally {
            LocalPersistence.closeConnection(connection);
        }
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
