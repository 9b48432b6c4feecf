/*
 * Part of the stand-in for the application server's "commonWsAction" web service (see
 * EpbWebServiceConsumer): action UPDATETERMID of app CUSTOMER, done on the program's own database.
 */
package com.solrolin.epbwsc.action;

import com.bririren.ap.ReturnValueManager;
import com.solrolin.epbwsc.CommonWsAction;
import com.solrolin.epbwsc.CommonWsRequest;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Map;

/**
 * Gives the customer of REC_KEY the term TERM_ID, stamped with the user and time; an unknown
 * REC_KEY is answered NOT_FOUND.
 */
public class CUSTOMER_UPDATETERMID implements CommonWsAction {

    @Override
    public void perform(Connection connection, CommonWsRequest request, ReturnValueManager reply) throws Exception {
        Map<String, String> parameters = request.getParameterMap();
        try (PreparedStatement statement = connection.prepareStatement(
                "UPDATE CUSTOMER SET TERM_ID = ?, LASTUPDATE = ?, LASTUPDATE_USER_ID = ? WHERE REC_KEY = ?")) {
            statement.setString(1, parameters.get("TERM_ID"));
            statement.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
            statement.setString(3, request.getUserId());
            statement.setBigDecimal(4, new BigDecimal(parameters.get("REC_KEY")));
            if (statement.executeUpdate() == 0) {
                reply.setMsgID("NOT_FOUND");
                reply.setMsg("No customer " + parameters.get("REC_KEY"));
            }
        }
    }
}
