/*
 * Part of the stand-in for the application server's "commonWsAction" web service (see
 * EpbWebServiceConsumer): action EDIT of app USER, done on the program's own database.
 */
package com.solrolin.epbwsc.action;

import com.bririren.ap.ReturnValueManager;
import com.solrolin.epbwsc.CommonWsAction;
import com.solrolin.epbwsc.CommonWsRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Map;

/**
 * Sets the password control of a user (EP_USER_PWD_CONT) from USER_ID, PWD_FORCE_CHANGE and
 * PWD_LOCK_FLG: each flag Y or N. Locking stamps the lock date, unlocking clears it. A flag other
 * than Y or N is answered INVALID, a user without password control NOT_FOUND.
 */
public class USER_EDIT implements CommonWsAction {

    private static final String YES = "Y";
    private static final String NO = "N";

    @Override
    public void perform(Connection connection, CommonWsRequest request, ReturnValueManager reply) throws Exception {
        Map<String, String> parameters = request.getParameterMap();
        String userId = parameters.get("USER_ID");
        String pwdForceChange = parameters.get("PWD_FORCE_CHANGE");
        String pwdLockFlg = parameters.get("PWD_LOCK_FLG");
        if (!isFlag(pwdForceChange) || !isFlag(pwdLockFlg)) {
            reply.setMsgID("INVALID");
            reply.setMsg("PWD_FORCE_CHANGE and PWD_LOCK_FLG must be Y or N");
            return;
        }
        try (PreparedStatement statement = connection.prepareStatement("UPDATE EP_USER_PWD_CONT SET PWD_FORCE_CHANGE = ?, PWD_LOCK_FLG = ?,"
                + " PWD_LOCK_DATE = CASE WHEN ? = 'N' THEN NULL WHEN PWD_LOCK_FLG = 'Y' THEN PWD_LOCK_DATE ELSE ? END WHERE USER_ID = ?")) {
            statement.setString(1, pwdForceChange);
            statement.setString(2, pwdLockFlg);
            statement.setString(3, pwdLockFlg);
            statement.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
            statement.setString(5, userId);
            if (statement.executeUpdate() == 0) {
                reply.setMsgID("NOT_FOUND");
                reply.setMsg("No password control for user " + userId);
            }
        }
    }

    private static boolean isFlag(String value) {
        return YES.equals(value) || NO.equals(value);
    }
}
