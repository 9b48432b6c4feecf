/*
 * Stand-in for the client of the voucher gateway's redeem service (vouchers bound to the items
 * sold). The gateway cannot be reached from here: the stand-in declines every redeem, answering
 * msgId DECLINED with a message that says what was declined.
 */
package com.bririren.epbsgneapub;

import java.util.Map;

public final class SgneapubCfhpApi {

    /**
     * Asks the gateway to redeem the voucher against the receipt's items.
     *
     * @return msgId and msg; always declined
     */
    public static Map<String, String> redeem(String idempotencyKey, String voucherId, String branchCode, String posId, String cashier,
            String receiptNumber, String skus) {
        return SgneapubApi.decline("Voucher " + voucherId + " was declined by the payment gateway");
    }

    private SgneapubCfhpApi() {
    }
}
