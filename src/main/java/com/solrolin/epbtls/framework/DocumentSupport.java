package com.solrolin.epbtls.framework;

import com.bririren.beans.EpDoctrace;
import com.bririren.beans.EpDoctracekey;
import com.bririren.framework.ApplicationHome;
import com.bririren.framework.ValueContext;
import com.bririren.persistence.EntityMapper;
import com.bririren.persistence.LocalPersistence;
import com.bririren.persistence.sc.SystemConstantTransformSupport;
import com.bririren.rfc.EPBRemoteFunctionCall;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

/**
 * What the document functions share: a document is a header row (recKey, docId, statusFlg) with
 * line rows that point at it by masRecKey and mainRecKey; only an active document (status A)
 * takes changes. Each action on a document is traced in EP_DOCTRACE, and documents made from one
 * another share a trace key in EP_DOCTRACEKEY.
 */
public final class DocumentSupport {

    /**
     * The status of a document that is still being entered.
     */
    public static final Character STATUS_ACTIVE = 'A';
    public static final String PROPERTY_STATUS_FLG = "statusFlg";
    private static final String PROPERTY_REC_KEY = "recKey";
    private static final String PROPERTY_MAS_REC_KEY = "masRecKey";
    private static final String PROPERTY_MAIN_REC_KEY = "mainRecKey";
    private static final String[] SHARED_PROPERTIES = {"orgId", "locId"};

    /**
     * Whether the document takes changes: it is active, or it has no status.
     */
    public static boolean isActive(Object document) {
        if (EntityMapper.getProperty(document.getClass(), PROPERTY_STATUS_FLG) == null) {
            return true;
        }
        Object statusFlg = EntityMapper.getValue(document, PROPERTY_STATUS_FLG);
        return statusFlg == null || STATUS_ACTIVE.equals(statusFlg);
    }

    /**
     * The text of the document's status, as EP_SYS_CONSTANT names it for the document's table.
     */
    public static Object getStatusName(Object document, ValueContext[] valueContexts) {
        return new SystemConstantTransformSupport("", EntityMapper.getTableName(document.getClass()), PROPERTY_STATUS_FLG)
                .transform(document, valueContexts);
    }

    /**
     * Whether the bean is a line of a document: it points at its header by masRecKey.
     */
    public static boolean isLineClass(Class<?> beanClass) {
        return EntityMapper.getProperty(beanClass, PROPERTY_MAS_REC_KEY) != null;
    }

    /**
     * Makes the line one of the document's: its masRecKey and mainRecKey are the document's key,
     * and it takes the document's org and location where it has them.
     */
    public static void linkLine(Object document, Object line) {
        Object recKey = EntityMapper.getValue(document, PROPERTY_REC_KEY);
        EntityMapper.setValue(line, PROPERTY_MAS_REC_KEY, recKey);
        EntityMapper.setValue(line, PROPERTY_MAIN_REC_KEY, recKey);
        for (String propertyName : SHARED_PROPERTIES) {
            if (EntityMapper.getProperty(document.getClass(), propertyName) != null) {
                EntityMapper.setValue(line, propertyName, EntityMapper.getValue(document, propertyName));
            }
        }
    }

    /**
     * How a document is named in messages: its docId, or its key.
     */
    public static String getDocumentName(Object document) {
        Object docId = EntityMapper.getValue(document, "docId");
        return String.valueOf(docId != null ? docId : EntityMapper.getValue(document, PROPERTY_REC_KEY));
    }

    /**
     * The stored row of the document, or null when it is gone.
     */
    public static Object reload(Object document) {
        List<Object> rows = EPBRemoteFunctionCall.pullEntities("SELECT * FROM " + EntityMapper.getTableName(document.getClass()) + " WHERE REC_KEY = ?",
                new Object[]{EntityMapper.getValue(document, PROPERTY_REC_KEY)}, document.getClass());
        return rows.isEmpty() ? null : rows.get(0);
    }

    /**
     * The lines of the document stored in the table of the line class, in the order of their
     * keys.
     */
    public static List<Object> getLines(Class<?> lineClass, BigDecimal documentRecKey) {
        return EPBRemoteFunctionCall.pullEntities("SELECT * FROM " + EntityMapper.getTableName(lineClass) + " WHERE MAS_REC_KEY = ? ORDER BY REC_KEY",
                new Object[]{documentRecKey}, lineClass);
    }

    public static BigDecimal nextRecKey() throws SQLException {
        return LocalPersistence.nextRecKey(LocalPersistence.getSharedConnection());
    }

    /**
     * A new trace row of an action of the home's user on the document.
     */
    public static EpDoctrace newTrace(ApplicationHome applicationHome, Object document, Character actionType) throws SQLException {
        EpDoctrace epDoctrace = new EpDoctrace();
        epDoctrace.setRecKey(nextRecKey());
        epDoctrace.setSrcAppCode(applicationHome.getAppCode());
        epDoctrace.setSrcOrgId((String) EntityMapper.getValue(document, "orgId"));
        epDoctrace.setSrcLocId((String) EntityMapper.getValue(document, "locId"));
        epDoctrace.setSrcDocId((String) EntityMapper.getValue(document, "docId"));
        epDoctrace.setSrcRecKey((BigDecimal) EntityMapper.getValue(document, PROPERTY_REC_KEY));
        epDoctrace.setActionType(actionType);
        epDoctrace.setUserId(applicationHome.getUserId());
        epDoctrace.setActionDate(new Date());
        return epDoctrace;
    }

    /**
     * The rows that give the two documents a new trace key of their own.
     */
    public static List<Object> newTraceKeys(BigDecimal documentRecKey, BigDecimal otherDocumentRecKey) throws SQLException {
        BigDecimal traceKey = nextRecKey();
        List<Object> rows = new ArrayList<>();
        for (BigDecimal docRecKey : new BigDecimal[]{documentRecKey, otherDocumentRecKey}) {
            EpDoctracekey epDoctracekey = new EpDoctracekey();
            epDoctracekey.setRecKey(nextRecKey());
            epDoctracekey.setDocRecKey(docRecKey);
            epDoctracekey.setTraceKey(traceKey);
            rows.add(epDoctracekey);
        }
        return rows;
    }

    /**
     * Stores the rows on the server in one transaction.
     *
     * @return null when stored, else the server's message
     */
    public static String push(ApplicationHome applicationHome, List<Object> entities) {
        Properties reply = EPBRemoteFunctionCall.customPushEntities(applicationHome.getCharset(), applicationHome.getAppCode(),
                applicationHome.getOrgId(), applicationHome.getLocId(), applicationHome.getUserId(), entities, new String[0]);
        return EPBRemoteFunctionCall.isPositiveResponse(reply) ? null : String.valueOf(reply == null ? null : reply.getProperty("MSG"));
    }

    private DocumentSupport() {
    }
}
