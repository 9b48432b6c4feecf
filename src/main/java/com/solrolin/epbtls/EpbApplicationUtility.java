package com.solrolin.epbtls;

import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.LocalPersistence;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helpers shared by the applications.
 */
public final class EpbApplicationUtility {

    private static final Log LOG = LogFactory.getLog(EpbApplicationUtility.class);

    /**
     * The form in which passwords are stored: the SHA-256 digest of the text, in upper-case hex.
     */
    public static String getEncodedPassword(String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(password.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02X", b));
            }
            return builder.toString();
        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Writes the beans to the local database in one transaction: the row with the bean's REC_KEY
     * is updated, or inserted when there is none.
     */
    public static boolean mergeOrPersistEntityBeanWithRecKey(List<Object> entityBeans) {
        Connection connection = null;
        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);
            for (Object entityBean : entityBeans) {
                EntityMapper.merge(connection, entityBean);
            }
            connection.commit();
            return true;
        } catch (Throwable throwable) {
            LOG.error("error merging", throwable);
            LocalPersistence.rollbackConnection(connection);
            return false;
        } finally {
            LocalPersistence.closeConnection(connection);
        }
    }

    /**
     * The first row of the query as a bean of the class, or null.
     */
    public static Object getSingleEntityBeanResult(Class<?> entityClass, String sql, List<?> parameters) {
        List<Object> beans = LocalPersistence.getResultList(entityClass, sql, parameters == null ? new Object[0] : parameters.toArray());
        return beans.isEmpty() ? null : beans.get(0);
    }

    private EpbApplicationUtility() {
    }
}
