/*
 * Part of the stand-in for the application server's "commonWsAction" web service (see
 * EpbWebServiceConsumer): action EDIT_GLDTL of app GLDTL, done on the program's own database.
 */
package com.solrolin.epbwsc.action;

import com.bririren.ap.ReturnValueManager;
import com.solrolin.epbwsc.CommonWsAction;
import com.solrolin.epbwsc.CommonWsRequest;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

/**
 * Stores the changeable fields of a general ledger line (GLDTL) given as KEY^=^value pairs: the
 * block flag, reason, user and date, the references, analysis codes and source amounts. An empty
 * value clears the field. The line gets a new TIME_STAMP; an unknown REC_KEY is answered
 * NOT_FOUND.
 */
public class GLDTL_EDIT_GLDTL implements CommonWsAction {

    private static final String[] TEXT_COLUMNS = {"BLOCK_FLG", "ITEM_REF", "BLOCK_REASON", "BLOCK_USER_ID", "DESCRIPTION", "ANA_ID1",
        "ANA_ID2", "ANA_ID3", "ANA_ID4", "ANA_ID5", "ANA_ID6", "ANA_ID7", "ANA_ID8", "ANA_ID9", "ANA_ID10", "DEPT_ID", "PROJ_ID", "CS_ID",
        "PAY_REF", "REF1", "REF2", "REF3", "REF4", "REMARK", "EMP_ID"};
    private static final String[] AMOUNT_COLUMNS = {"CURR_SRC_AMT", "SRC_AMT"};

    @Override
    public void perform(Connection connection, CommonWsRequest request, ReturnValueManager reply) throws Exception {
        Map<String, String> parameters = request.getParameterMap();
        StringBuilder sql = new StringBuilder("UPDATE GLDTL SET TIME_STAMP = ?, LASTUPDATE_USER_ID = ?, BLOCK_DATE = ?");
        for (String column : TEXT_COLUMNS) {
            sql.append(", ").append(column).append(" = ?");
        }
        for (String column : AMOUNT_COLUMNS) {
            sql.append(", ").append(column).append(" = ?");
        }
        sql.append(" WHERE REC_KEY = ?");
        try (PreparedStatement statement = connection.prepareStatement(sql.toString())) {
            int index = 1;
            statement.setString(index++, new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
            statement.setString(index++, request.getUserId());
            String blockDate = value(parameters, "BLOCK_DATE");
            statement.setObject(index++, blockDate == null ? null : new java.sql.Date(new SimpleDateFormat("yyyy-MM-dd").parse(blockDate).getTime()));
            for (String column : TEXT_COLUMNS) {
                statement.setString(index++, value(parameters, column));
            }
            for (String column : AMOUNT_COLUMNS) {
                String amount = value(parameters, column);
                statement.setBigDecimal(index++, amount == null ? null : new BigDecimal(amount));
            }
            statement.setBigDecimal(index, new BigDecimal(parameters.get("REC_KEY")));
            if (statement.executeUpdate() == 0) {
                reply.setMsgID("NOT_FOUND");
                reply.setMsg("No GL line " + parameters.get("REC_KEY"));
            }
        }
    }

    private static String value(Map<String, String> parameters, String key) {
        if (!parameters.containsKey(key)) {
            throw new IllegalArgumentException("missing " + key);
        }
        String value = parameters.get(key).trim();
        return value.length() == 0 ? null : value;
    }
}
