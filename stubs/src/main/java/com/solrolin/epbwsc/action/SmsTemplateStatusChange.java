/*
 * Part of the stand-in for the application server's "commonWsAction" web service (see
 * EpbWebServiceConsumer): the status actions of app WABATEMPLATE, done on the program's own
 * database.
 */
package com.solrolin.epbwsc.action;

import com.bririren.ap.ReturnValueManager;
import com.solrolin.epbwsc.CommonWsAction;
import com.solrolin.epbwsc.CommonWsRequest;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;

/**
 * Moves the message template of REC_KEY (SMS_TEMPLATE) from one status to another. A template in
 * any other status is answered INVALID_STATUS and left as it is; an unknown one NOT_FOUND.
 */
abstract class SmsTemplateStatusChange implements CommonWsAction {

    private final char fromStatus;
    private final char toStatus;

    SmsTemplateStatusChange(char fromStatus, char toStatus) {
        this.fromStatus = fromStatus;
        this.toStatus = toStatus;
    }

    @Override
    public void perform(Connection connection, CommonWsRequest request, ReturnValueManager reply) throws Exception {
        BigDecimal recKey = new BigDecimal(request.getParameterMap().get("REC_KEY"));
        String status;
        String smsId;
        try (PreparedStatement statement = connection.prepareStatement("SELECT STATUS_FLG, SMS_ID FROM SMS_TEMPLATE WHERE REC_KEY = ? FOR UPDATE")) {
            statement.setBigDecimal(1, recKey);
            try (ResultSet resultSet = statement.executeQuery()) {
                if (!resultSet.next()) {
                    reply.setMsgID("NOT_FOUND");
                    reply.setMsg("No template " + recKey);
                    return;
                }
                status = resultSet.getString(1);
                smsId = resultSet.getString(2);
            }
        }
        if (!String.valueOf(fromStatus).equals(status)) {
            reply.setMsgID("INVALID_STATUS");
            reply.setMsg("Template " + smsId + " has status " + status + "; " + request.getActionId() + " needs status " + fromStatus);
            return;
        }
        try (PreparedStatement statement = connection.prepareStatement(
                "UPDATE SMS_TEMPLATE SET STATUS_FLG = ?, LASTUPDATE = ?, LASTUPDATE_USER_ID = ? WHERE REC_KEY = ?")) {
            statement.setString(1, String.valueOf(toStatus));
            statement.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            statement.setString(3, request.getUserId());
            statement.setBigDecimal(4, recKey);
            statement.executeUpdate();
        }
        reply.setRecKey(recKey.toPlainString());
    }
}
