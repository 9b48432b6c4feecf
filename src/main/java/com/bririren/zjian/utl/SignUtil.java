package com.bririren.zjian.utl;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The request signature: HMAC-SHA256, keyed by the client secret, over the headers and the body
 * joined as a query string, written as lower-case hex.
 */
class SignUtil {

    /**
     * Example: "clientId=C1&clientCode=K1&cBrandId=B1&accessToken=T1&timestamp=1700000000000&data={...}".
     */
    static String splicingUrl(String clientId, String clientCode, String cBrandId, String accessToken, String timestamp, String requestJson) {
        return "clientId=" + clientId + "&clientCode=" + clientCode + "&cBrandId=" + cBrandId
                + "&accessToken=" + accessToken + "&timestamp=" + timestamp + "&data=" + requestJson;
    }

    static String encryptHmacString(String data, String secret) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
