/*
 * Stand-in for the client of the voucher payment gateway (pay with a voucher, refund a voucher
 * payment). The gateway cannot be reached from here, and it settles real money: the stand-in
 * declines every request, answering msgId DECLINED with a message that says what was declined.
 */
package com.bririren.epbsgneapub;

import com.bririren.epbsgneapub.beans.Skuline;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SgneapubApi {

    static final String MSG_ID = "msgId";
    static final String MSG = "msg";
    static final String DECLINED = "DECLINED";

    /**
     * Asks the gateway to take the voucher for the sale.
     *
     * @return msgId and msg; always declined
     */
    public static Map<String, String> pay(String masRecKey, Date payDate, String pmId, String voucherId, BigDecimal mustPay,
            List<Skuline> skulines, String userId) {
        return decline("Voucher " + voucherId + " was declined by the payment gateway");
    }

    /**
     * Asks the gateway to give back a voucher payment.
     *
     * @return msgId and msg; always declined
     */
    public static Map<String, String> refund(String masRecKey, String refundRef, Date payDate, String pmId, String payRef, String ref1,
            BigDecimal amount, String userId) {
        return decline("Refund " + refundRef + " of voucher " + payRef + " was declined by the payment gateway");
    }

    static Map<String, String> decline(String msg) {
        Map<String, String> response = new HashMap<>();
        response.put(MSG_ID, DECLINED);
        response.put(MSG, msg);
        return response;
    }

    private SgneapubApi() {
    }
}
