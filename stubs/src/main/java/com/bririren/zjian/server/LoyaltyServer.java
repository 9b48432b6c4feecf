/*
 * Stand-in for the outside loyalty (CRM) HTTPS API that com.bririren.zjian.utl.ZjianV2API calls.
 * A plain HTTP server on a free localhost port, holding one client's credentials, its customers
 * and their coupons. Every request must carry the signature of the client's rule (HMAC-SHA256
 * with the client secret over "clientId=..&clientCode=..&cBrandId=..&accessToken=..&timestamp=..
 * &data=<body>", lower-case hex); each method is then answered from the held data as
 * {"code", "desc", "data"}, and the deduct, use and cancel methods change that data.
 */
package com.bririren.zjian.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoyaltyServer {

    private static final String PATH = "/api/";
    private final String clientId;
    private final String clientCode;
    private final String clientSecret;
    private final String cBrandId;
    private final String accessToken;
    /** customer_no to the customer's fields as the service names them. */
    private final Map<String, JSONObject> customers = new HashMap<>();
    private final Map<String, String> dynCodes = new HashMap<>();
    /** coupon_no to {customer_no, amount, used_by (a pay_serial_no, or absent)}. */
    private final Map<String, JSONObject> coupons = new HashMap<>();
    private HttpServer server;

    public LoyaltyServer(String clientId, String clientCode, String clientSecret, String cBrandId, String accessToken) {
        this.clientId = clientId;
        this.clientCode = clientCode;
        this.clientSecret = clientSecret;
        this.cBrandId = cBrandId;
        this.accessToken = accessToken;
    }

    /** A null birthday or agent is held, and answered, as JSON null. */
    public synchronized void addCustomer(String customerNo, String name, String gradeNo, String gender, String birthday, String phone,
            String siteNo, String agentNo, String dynCode, BigDecimal points) {
        JSONObject customer = new JSONObject();
        customer.put("customer_no", customerNo);
        customer.put("customer_name", name);
        customer.put("customer_grade_no", gradeNo);
        customer.put("gender", gender);
        customer.put("birthday", birthday == null ? JSONObject.NULL : birthday);
        customer.put("telephone_no", phone);
        customer.put("belong_site_no", siteNo);
        customer.put("belong_agent_no", agentNo == null ? JSONObject.NULL : agentNo);
        customer.put("point_count", points);
        customers.put(customerNo, customer);
        dynCodes.put(dynCode, customerNo);
    }

    public synchronized void addCoupon(String couponNo, String customerNo, BigDecimal amount) {
        coupons.put(couponNo, new JSONObject().put("customer_no", customerNo).put("amount", amount));
    }

    /** Starts the server and returns the base url the client appends the method names to. */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext(PATH, this::handle);
        server.start();
        return "http://localhost:" + server.getAddress().getPort() + PATH;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        String method = exchange.getRequestURI().getPath().substring(PATH.length());
        String timestamp = exchange.getRequestHeaders().getFirst("timestamp");
        JSONObject reply;
        try {
            String expected = sign("clientId=" + clientId + "&clientCode=" + clientCode + "&cBrandId=" + cBrandId
                    + "&accessToken=" + accessToken + "&timestamp=" + timestamp + "&data=" + body);
            if (!expected.equals(exchange.getRequestHeaders().getFirst("sign"))) {
                reply = error("401", "invalid sign");
            } else {
                reply = answer(method, new JSONObject(body));
            }
        } catch (Exception ex) {
            reply = error("500", ex.toString());
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private synchronized JSONObject answer(String method, JSONObject req) {
        String customerNo = req.optString("customer_no", null);
        if ("zjian.crm.customer.get".equals(method) && customerNo == null) {
            for (JSONObject customer : customers.values()) {
                if (customer.getString("telephone_no").equals(req.optString("telephone_no"))) {
                    customerNo = customer.getString("customer_no");
                }
            }
        } else if ("zjian.crm.customer.dycode.get".equals(method)) {
            customerNo = dynCodes.get(req.optString("customer_dycode"));
        }
        JSONObject customer = customerNo == null ? null : customers.get(customerNo);
        if (customer == null) {
            return error("404", "customer not found");
        }
        switch (method) {
            case "zjian.crm.customer.get":
            case "zjian.crm.customer.dycode.get":
                return ok(customer);
            case "zjian.crm.customer.account.deduct": {
                BigDecimal points = customer.getBigDecimal("point_count");
                BigDecimal deduct = req.getBigDecimal("deduct_point");
                if (deduct.compareTo(points) > 0) {
                    return error("400", "not enough points: " + points);
                }
                if (req.getBigDecimal("deduct_amt").compareTo(req.getBigDecimal("sum_sale_amt")) > 0) {
                    return error("400", "deduct amount exceeds the sale");
                }
                customer.put("point_count", points.subtract(deduct));
                return ok(new JSONObject().put("point_count", points.subtract(deduct)));
            }
            case "zjian.crm.customer.coupon.check":
            case "zjian.crm.customer.coupons.use": {
                BigDecimal total = BigDecimal.ZERO;
                JSONArray list = new JSONArray();
                JSONArray asked = req.getJSONArray("coupon_list");
                for (int i = 0; i < asked.length(); i++) {
                    String couponNo = asked.getJSONObject(i).getString("coupon_no");
                    JSONObject coupon = coupons.get(couponNo);
                    if (coupon == null || !customerNo.equals(coupon.getString("customer_no")) || coupon.has("used_by")) {
                        return error("400", "coupon not usable: " + couponNo);
                    }
                    total = total.add(coupon.getBigDecimal("amount"));
                    list.put(new JSONObject().put("coupon_no", couponNo).put("disc_amt", coupon.getBigDecimal("amount")));
                }
                if (method.endsWith(".use")) {
                    for (int i = 0; i < asked.length(); i++) {
                        coupons.get(asked.getJSONObject(i).getString("coupon_no")).put("used_by", req.getString("pay_serial_no"));
                    }
                }
                // The discount never exceeds the sale.
                BigDecimal sale = req.getBigDecimal("sum_sale_amt");
                return ok(new JSONObject().put("sum_disc_amt", total.min(sale)).put("coupon_list", list));
            }
            case "zjian.crm.customer.coupon.cancel": {
                JSONArray asked = req.getJSONArray("coupon_list");
                for (int i = 0; i < asked.length(); i++) {
                    JSONObject coupon = coupons.get(asked.getJSONObject(i).getString("coupon_no"));
                    if (coupon == null || !req.getString("pay_serial_no").equals(coupon.optString("used_by"))) {
                        return error("400", "coupon not used by this payment: " + asked.getJSONObject(i).getString("coupon_no"));
                    }
                }
                for (int i = 0; i < asked.length(); i++) {
                    coupons.get(asked.getJSONObject(i).getString("coupon_no")).remove("used_by");
                }
                return ok(new JSONObject());
            }
            default:
                return error("404", "unknown method " + method);
        }
    }

    private static JSONObject ok(JSONObject data) {
        return new JSONObject().put("code", "200").put("desc", "success").put("data", data);
    }

    private static JSONObject error(String code, String desc) {
        return new JSONObject().put("code", code).put("desc", desc);
    }

    private String sign(String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(clientSecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        StringBuilder hex = new StringBuilder();
        for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }
}
