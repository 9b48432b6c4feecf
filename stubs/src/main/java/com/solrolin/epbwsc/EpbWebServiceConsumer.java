/*
 * Stand-in for the client of the application server's web services. There is no server here:
 * each "commonWsAction" call is carried out on the same local database the program uses
 * (LocalPersistence), by the action class named after its app code and action id (CommonWsAction),
 * so the work a caller asks for is really done.
 */
package com.solrolin.epbwsc;

import com.bririren.ap.ReturnValueManager;
import com.bririren.persistence.LocalPersistence;

import java.sql.Connection;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EpbWebServiceConsumer {

    public static final String MSG_ID_OK = "OK";
    public static final String MSG_ID_ERROR = "ERROR";
    public static final String MSG_ID_UNKNOWN_ACTION = "UNKNOWN_ACTION";
    private static final Log LOG = LogFactory.getLog(EpbWebServiceConsumer.class);
    private static final String ACTION_PACKAGE = "com.solrolin.epbwsc.action.";

    /**
     * Calls the common web service: the action of the app code (itmClass) and action id.
     *
     * @param parameter KEY^=^value pairs joined by ^
     * @return the reply; never null
     */
    public ReturnValueManager consumeCommonWsInterface(String charset, String wsAction, String actionId, String itmClass, String siteNum,
            String orgId, String locId, String userId, String parameter, String itmCode, String itmType, String itmRev,
            String paramString, String paramInteger, String paramNumber, String paramNumber2, String paramDate, String paramDate2) {
        return consume(new CommonWsRequest(charset, actionId, itmClass, siteNum, orgId, locId, userId, parameter,
                new Object[]{itmCode, itmType, itmRev, paramString, paramInteger, paramNumber, paramNumber2, paramDate, paramDate2}));
    }

    /**
     * The long form of the call, with the compulsory parameter after the parameter text.
     */
    public ReturnValueManager consumeCommonWsInterface(String charset, String wsAction, String actionId, String itmClass, String siteNum,
            String orgId, String locId, String userId, String parameter, Object paramCompulsory, String itmCode, String itmType,
            String itmRev, String paramString, String paramInteger, String paramNumber, String paramNumber2, String paramDate,
            String paramDate2) {
        return consume(new CommonWsRequest(charset, actionId, itmClass, siteNum, orgId, locId, userId, parameter,
                new Object[]{paramCompulsory, itmCode, itmType, itmRev, paramString, paramInteger, paramNumber, paramNumber2, paramDate,
                    paramDate2}));
    }

    /**
     * Calls the prepaid card service of the server (EPBRemoteFunctionCall.ePpAction) for the
     * customer in the org. For action "Check" the balance comes back as the reply's rec key.
     *
     * @return the reply; never null
     */
    public ReturnValueManager consumeePpAction(String charset, String siteNum, String userId, String orgId, String custId, String action,
            String locId, String locId2, String param1, String param2, String param3, String param4, String param5) {
        java.util.Properties properties = com.bririren.rfc.EPBRemoteFunctionCall.ePpAction(orgId, custId, action);
        ReturnValueManager reply = new ReturnValueManager();
        reply.setMsgID(properties.getProperty("MSG_ID"));
        reply.setMsg(properties.getProperty("MSG"));
        reply.setRecKey(properties.getProperty("BALANCE"));
        return reply;
    }

    /**
     * Takes the given number of new record keys from the server's key sequence (EP_REC_KEY_SEQ of
     * the shared database).
     *
     * @param numberOfRecKeys the count, as text
     * @return the reply with the keys as its many rec keys; never null
     */
    public ReturnValueManager consumeGetManyRecKey(String charset, String numberOfRecKeys) {
        ReturnValueManager reply = new ReturnValueManager();
        java.util.List<String> recKeys = new java.util.ArrayList<String>();
        try {
            for (int i = Integer.parseInt(numberOfRecKeys); i > 0; i--) {
                recKeys.add(LocalPersistence.nextRecKey(LocalPersistence.getSharedConnection()).toPlainString());
            }
            reply.setMsgID(MSG_ID_OK);
            reply.setManyRecKey(recKeys);
        } catch (Exception ex) {
            LOG.error("error taking record keys", ex);
            reply.setMsgID(MSG_ID_ERROR);
            reply.setMsg(String.valueOf(ex.getMessage()));
        }
        return reply;
    }

    private static ReturnValueManager consume(CommonWsRequest request) {
        ReturnValueManager reply = new ReturnValueManager();
        CommonWsAction action;
        try {
            action = (CommonWsAction) Class.forName(ACTION_PACKAGE + request.getItmClass() + "_" + request.getActionId()).newInstance();
        } catch (Exception ex) {
            reply.setMsgID(MSG_ID_UNKNOWN_ACTION);
            reply.setMsg("No action " + request.getActionId() + " for " + request.getItmClass());
            return reply;
        }
        Connection connection = null;
        try {
            connection = LocalPersistence.getNewConnection();
            connection.setAutoCommit(false);
            reply.setMsgID(MSG_ID_OK);
            action.perform(connection, request, reply);
            if (MSG_ID_OK.equals(reply.getMsgID())) {
                connection.commit();
            } else {
                connection.rollback();
            }
        } catch (Throwable throwable) {
            LOG.error("error in " + request.getItmClass() + " " + request.getActionId(), throwable);
            LocalPersistence.rollbackConnection(connection);
            reply.setMsgID(MSG_ID_ERROR);
            reply.setMsg(String.valueOf(throwable.getMessage()));
        } finally {
            LocalPersistence.closeConnection(connection);
        }
        return reply;
    }

    /**
     * Whether the service answered at all.
     */
    public static boolean isResponsive(ReturnValueManager returnValueManager) {
        return returnValueManager != null && returnValueManager.getMsgID() != null;
    }

    /**
     * Whether the service did what it was asked.
     */
    public static boolean isPositiveResponse(ReturnValueManager returnValueManager) {
        return returnValueManager != null && MSG_ID_OK.equals(returnValueManager.getMsgID());
    }
}
