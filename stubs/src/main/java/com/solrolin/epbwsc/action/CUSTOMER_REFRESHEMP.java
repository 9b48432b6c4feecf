/*
 * Part of the stand-in for the application server's "commonWsAction" web service (see
 * EpbWebServiceConsumer): action REFRESHEMP of app CUSTOMER, done on the program's own database.
 */
package com.solrolin.epbwsc.action;

import com.bririren.ap.ReturnValueManager;
import com.solrolin.epbwsc.CommonWsAction;
import com.solrolin.epbwsc.CommonWsRequest;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

/**
 * Gives each customer of the org the employee in charge of it today: the CUSTOMER_MGR row with the
 * latest effective date not after today. The customers whose employee changes are stamped with
 * the user and time; the reply's message is how many they are.
 */
public class CUSTOMER_REFRESHEMP implements CommonWsAction {

    private static final String CURRENT_EMP_ID = "(SELECT M.EMP_ID FROM CUSTOMER_MGR M WHERE M.CUST_ID = C.CUST_ID AND M.ORG_ID = C.ORG_ID"
            + " AND M.EFT_DATE = (SELECT MAX(N.EFT_DATE) FROM CUSTOMER_MGR N WHERE N.CUST_ID = C.CUST_ID AND N.ORG_ID = C.ORG_ID"
            + " AND N.EFT_DATE <= CURRENT_DATE) FETCH FIRST 1 ROWS ONLY)";

    @Override
    public void perform(Connection connection, CommonWsRequest request, ReturnValueManager reply) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement("UPDATE CUSTOMER C SET EMP_ID = " + CURRENT_EMP_ID
                + ", LASTUPDATE = ?, LASTUPDATE_USER_ID = ? WHERE C.ORG_ID = ? AND " + CURRENT_EMP_ID + " IS NOT NULL"
                + " AND (C.EMP_ID IS NULL OR C.EMP_ID <> " + CURRENT_EMP_ID + ")")) {
            statement.setTimestamp(1, new Timestamp(System.currentTimeMillis()));
            statement.setString(2, request.getUserId());
            statement.setString(3, request.getOrgId());
            reply.setMsg(String.valueOf(statement.executeUpdate()));
        }
    }
}
