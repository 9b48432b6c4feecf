package com.solrolin.epbdtm.engine;

import com.solrolin.epbbns.bean.ApplicationHomeVariable;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Queues the rows an application wrote for the transfer to the other sites: one row of
 * EP_TRANSFER_QUEUE per row written, inside the caller's transaction.
 */
public final class TransferProcessHelper {

    private static final Log LOG = LogFactory.getLog(TransferProcessHelper.class);

    /**
     * Queues rows of a flat table (one without lines) for transfer.
     *
     * @param tableName the table written
     * @param recKeys the REC_KEY of each row written
     * @param recKeyRef the key that groups the rows of one piece of work
     * @param connection the caller's connection, whose transaction the queue rows join
     * @param inserted true when the rows were inserted, false when updated
     * @return false when the rows could not be queued; the caller then rolls back
     */
    public static boolean prepareInsertForFlatTable(String tableName, List<BigDecimal> recKeys, BigDecimal recKeyRef, Connection connection,
            boolean inserted, ApplicationHomeVariable applicationHomeVariable) {
        try (PreparedStatement statement = connection.prepareStatement("INSERT INTO EP_TRANSFER_QUEUE (REC_KEY, TABLE_NAME, SRC_REC_KEY, REC_KEY_REF, "
                + "ACTION_FLG, ORG_ID, LOC_ID, CREATE_USER_ID, CREATE_DATE) VALUES (EP_REC_KEY_SEQ.NEXTVAL, ?, ?, ?, ?, ?, ?, ?, ?)")) {
            Timestamp now = new Timestamp(System.currentTimeMillis());
            for (BigDecimal recKey : recKeys) {
                statement.setString(1, tableName);
                statement.setBigDecimal(2, recKey);
                statement.setBigDecimal(3, recKeyRef);
                statement.setString(4, inserted ? "I" : "U");
                statement.setString(5, applicationHomeVariable.getHomeOrgId());
                statement.setString(6, applicationHomeVariable.getHomeLocId());
                statement.setString(7, applicationHomeVariable.getHomeUserId());
                statement.setTimestamp(8, now);
                statement.addBatch();
            }
            statement.executeBatch();
            return true;
        } catch (Exception ex) {
            LOG.error("error queuing " + tableName + " for transfer", ex);
            return false;
        }
    }

    private TransferProcessHelper() {
    }
}
