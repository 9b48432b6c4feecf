/*
 * Part of the stand-in for the application server's "commonWsAction" web service (see
 * EpbWebServiceConsumer): action SUNEXPORT of app GLDTL, done on the program's own database.
 */
package com.solrolin.epbwsc.action;

import com.bririren.ap.ReturnValueManager;
import com.solrolin.epbwsc.CommonWsAction;
import com.solrolin.epbwsc.CommonWsRequest;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * Prepares the general ledger lines of the caller's org dated DATE_FROM to DATE_TO (yyyy-MM-dd)
 * as the lines of a Sun Systems journal import file, in GLDTL_EXPORT under the caller's user id
 * (replacing what was there). Budget lines are left out. Each line is fixed width: account code
 * (15), period YYYY0MM (7), transaction date YYYYMMDD (8), two blanks, record type M, amount in
 * cents (18, zero-filled), D or C, journal type (5), transaction reference (15), description (25).
 */
public class GLDTL_SUNEXPORT implements CommonWsAction {

    @Override
    public void perform(Connection connection, CommonWsRequest request, ReturnValueManager reply) throws Exception {
        Map<String, String> parameters = request.getParameterMap();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        java.sql.Date dateFrom = new java.sql.Date(dateFormat.parse(parameters.get("DATE_FROM")).getTime());
        java.sql.Date dateTo = new java.sql.Date(dateFormat.parse(parameters.get("DATE_TO")).getTime());
        try (PreparedStatement statement = connection.prepareStatement("DELETE FROM GLDTL_EXPORT WHERE USER_ID = ?")) {
            statement.setString(1, request.getUserId());
            statement.executeUpdate();
        }
        int lineNo = 0;
        try (PreparedStatement select = connection.prepareStatement("SELECT ACC_ID, DOC_DATE, DR, CR, VOU_TYPE, DOC_ID, DESCRIPTION FROM GLDTL"
                + " WHERE ORG_ID = ? AND DOC_DATE BETWEEN ? AND ? AND (BUDGET_FLG IS NULL OR BUDGET_FLG <> 'Y') ORDER BY DOC_DATE, DOC_ID, REC_KEY");
                PreparedStatement insert = connection.prepareStatement("INSERT INTO GLDTL_EXPORT (USER_ID, LINE_NO, LINE_TEXT) VALUES (?, ?, ?)")) {
            select.setString(1, request.getOrgId());
            select.setDate(2, dateFrom);
            select.setDate(3, dateTo);
            try (ResultSet resultSet = select.executeQuery()) {
                while (resultSet.next()) {
                    insert.setString(1, request.getUserId());
                    insert.setInt(2, ++lineNo);
                    insert.setString(3, toLine(resultSet.getString(1), resultSet.getDate(2), resultSet.getBigDecimal(3), resultSet.getBigDecimal(4),
                            resultSet.getString(5), resultSet.getString(6), resultSet.getString(7)));
                    insert.executeUpdate();
                }
            }
        }
        reply.setMsg(lineNo + " lines");
    }

    static String toLine(String accId, java.util.Date docDate, BigDecimal dr, BigDecimal cr, String vouType, String docId, String description) {
        BigDecimal net = (dr == null ? BigDecimal.ZERO : dr).subtract(cr == null ? BigDecimal.ZERO : cr);
        String cents = net.abs().movePointRight(2).setScale(0, BigDecimal.ROUND_HALF_UP).toPlainString();
        return pad(accId, 15) + new SimpleDateFormat("yyyy'0'MM").format(docDate) + new SimpleDateFormat("yyyyMMdd").format(docDate) + "  M"
                + String.format("%18s", cents).replace(' ', '0') + (net.signum() < 0 ? "C" : "D") + pad(vouType == null ? "GL" : vouType, 5)
                + pad(docId, 15) + pad(description, 25);
    }

    private static String pad(String text, int width) {
        String value = text == null ? "" : text;
        return value.length() >= width ? value.substring(0, width) : String.format("%-" + width + "s", value);
    }
}
