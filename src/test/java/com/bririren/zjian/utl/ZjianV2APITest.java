/*
 * Runs the V2 loyalty API client against a local LoyaltyServer that each test seeds with two
 * customers and three coupons, and checks the JSON text that comes back. It covers customer
 * lookups by phone, id and dynamic code, point redemption, coupon check, use and cancel, the
 * request signature, and how errors are reported. start gives the server and the client the same
 * five credentials, so the client's signatures are accepted, and stop shuts the server down after
 * each test. body and assertFails read a response's msgId, msg and body fields.
 */
package com.bririren.zjian.utl;

import static org.junit.Assert.assertEquals;

import com.bririren.zjian.beans.Coupon;
import com.bririren.zjian.beans.SkuList;
import com.bririren.zjian.server.LoyaltyServer;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ZjianV2APITest {

    private LoyaltyServer server;
    private String url;
    private ZjianV2API api;

    @Before
    public void start() throws Exception {
        // These five credentials must match the ones given to the client, or the server refuses
        // the signature.
        server = new LoyaltyServer("CID", "CCODE", "SECRET", "BRAND", "TOKEN");
        // The assertions read these fields back in this order: id, name, class, gender code, birth
        // date, phone, shop, employee, dynamic code and points. Null fields come back as empty
        // strings.
        server.addCustomer("VIP001", "Lin Mei", "GOLD", "2", "1990-05-01", "13800001111", "SHOP01", null, "DYN42", new BigDecimal("1200"));
        server.addCustomer("VIP002", "Wu Tao", "BASIC", "1", null, "13900002222", "SHOP02", "EMP7", "DYN43", new BigDecimal("5"));
        // CP01 at 20.00 and CP02 at 40.00 belong to VIP001, and CP03 at 10.00 belongs to VIP002.
        server.addCoupon("CP01", "VIP001", new BigDecimal("20.00"));
        server.addCoupon("CP02", "VIP001", new BigDecimal("40.00"));
        server.addCoupon("CP03", "VIP002", new BigDecimal("10.00"));
        // start returns the base URL that the client is pointed at.
        url = server.start();
        api = new ZjianV2API("CID", "CCODE", "SECRET", "BRAND", "TOKEN", url);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** S 30.00 + S 20.50 = 50.50; the R line is not sent. */
    private static List<SkuList> lines() {
        return Arrays.asList(sku("S", "A1", new BigDecimal("30.00")), sku("S", "A2", new BigDecimal("20.50")), sku("R", "A3", new BigDecimal("5.00")));
    }

    private static SkuList sku(String type, String no, BigDecimal amt) {
        SkuList sku = new SkuList();
        sku.setLineType(type);
        sku.setSkuNo(no);
        sku.setSkuName("Item " + no);
        sku.setSaleAmt(amt);
        return sku;
    }

    private static List<Coupon> coupons(String... nos) {
        // Each coupon carries only its number.
        Coupon[] list = new Coupon[nos.length];
        for (int i = 0; i < nos.length; i++) {
            list[i] = new Coupon();
            list[i].setCouponNo(nos[i]);
        }
        return Arrays.asList(list);
    }

    private static JSONObject body(String result) {
        JSONObject json = new JSONObject(result);
        // The whole response is the assertion message, so a failing call shows what came back.
        assertEquals(result, "OK", json.getString("msgId"));
        // The body field holds JSON as a string and is parsed a second time; a missing body
        // becomes an empty object.
        return new JSONObject(json.optString("body", "{}"));
    }

    private static void assertFails(String msgId, String msg, String result) {
        JSONObject json = new JSONObject(result);
        assertEquals(msgId, json.getString("msgId"));
        assertEquals(msg, json.getString("msg"));
    }

    @Test
    public void searchVipFindsTheCustomerByPhone() {
        JSONObject vip = body(api.searchVip("13800001111"));
        assertEquals("VIP001", vip.getString("vipId"));
        assertEquals("Lin Mei", vip.getString("vipName"));
        assertEquals("GOLD", vip.getString("classId"));
        // Gender code 2 is reported as F, and the null employee id as an empty string.
        assertEquals("F", vip.getString("gender"));
        assertEquals("1990-05-01", vip.getString("birthDate"));
        assertEquals("13800001111", vip.getString("vipPhone1"));
        assertEquals("SHOP01", vip.getString("locId"));
        assertEquals("", vip.getString("empId"));
        assertEquals("1200", vip.getString("vipPoint"));
    }

    @Test
    public void searchVipByVipIdFindsTheCustomerByNumber() {
        JSONObject vip = body(api.searchVipByVipId("VIP002"));
        assertEquals("13900002222", vip.getString("vipPhone1"));
        // Gender code 1 comes back as M, and the null birth date as an empty string.
        assertEquals("M", vip.getString("gender"));
        assertEquals("", vip.getString("birthDate"));
        assertEquals("EMP7", vip.getString("empId"));
        assertEquals("5", vip.getString("vipPoint"));
    }

    @Test
    public void searchVipByDynCodeFindsTheCustomerByCode() {
        assertEquals("VIP002", body(api.searchVipByDynCode("DYN43")).getString("vipId"));
        // Each dynamic code maps to its own customer.
        assertEquals("VIP001", body(api.searchVipByDynCode("DYN42")).getString("vipId"));
    }

    @Test
    public void redeemPointsDeductsTheAbsolutePointsFromSaleLinesOnly() {
        // Points -100 and amount -10.00 are taken as absolute values: 1200 - 100 leaves 1100.
        body(api.redeemPoints("D001", "SHOP01", "VIP001", BigDecimal.ZERO, new BigDecimal("-100"), new BigDecimal("-10.00"), lines()));
        assertEquals("1100", body(api.searchVipByVipId("VIP001")).getString("vipPoint"));
        // 53.00 exceeds the 50.50 of the S lines (with the R line it would not).
        assertFails("400", "FAIL:400:deduct amount exceeds the sale",
                api.redeemPoints("D002", "SHOP01", "VIP001", BigDecimal.ZERO, BigDecimal.ONE, new BigDecimal("53.00"), lines()));
        // 1101 points against a balance of 1100 fails, and the message carries the balance.
        assertFails("400", "FAIL:400:not enough points: 1100",
                api.redeemPoints("D003", "SHOP01", "VIP001", BigDecimal.ZERO, new BigDecimal("1101"), BigDecimal.ONE, lines()));
    }

    @Test
    public void checkCouponsReturnsTheDiscountCappedAtTheSale() {
        JSONObject result = body(api.checkCoupons("D001", "SHOP01", "VIP001", BigDecimal.ZERO, lines(), coupons("CP01")));
        // compareTo ignores scale, so 20 and 20.00 count as equal.
        assertEquals(0, new BigDecimal("20.00").compareTo(new BigDecimal(result.getString("sumDiscAmt"))));
        result = body(api.checkCoupons("D001", "SHOP01", "VIP001", BigDecimal.ZERO, lines(), coupons("CP02", "CP01")));
        // CP02 + CP01 = 40.00 + 20.00 = 60.00, capped at the 50.50 of the sale lines.
        assertEquals(0, new BigDecimal("50.50").compareTo(new BigDecimal(result.getString("sumDiscAmt"))));
        JSONArray list = new JSONArray(result.getString("couponList"));
        assertEquals(2, list.length());
        // The first entry is CP02, the first coupon sent.
        assertEquals("CP02", list.getJSONObject(0).getString("coupon_no"));
        // CP03 belongs to VIP002, so naming it for VIP001 fails the whole check.
        assertFails("400", "FAIL:400:coupon not usable: CP03",
                api.checkCoupons("D001", "SHOP01", "VIP001", BigDecimal.ZERO, lines(), coupons("CP01", "CP03")));
    }

    @Test
    public void useCouponsMarksThemUsed() {
        body(api.useCoupons("D001", "SHOP01", "VIP001", BigDecimal.ZERO, lines(), coupons("CP01")));
        // A used coupon no longer checks as usable, while the unused CP02 still does.
        assertFails("400", "FAIL:400:coupon not usable: CP01",
                api.checkCoupons("D002", "SHOP01", "VIP001", BigDecimal.ZERO, lines(), coupons("CP01")));
        body(api.checkCoupons("D002", "SHOP01", "VIP001", BigDecimal.ZERO, lines(), coupons("CP02")));
    }

    @Test
    public void cancelCouponsFreesThoseUsedByTheSameDocument() {
        body(api.useCoupons("D001", "SHOP01", "VIP001", BigDecimal.ZERO, lines(), coupons("CP01")));
        // Cancelling under document D002 fails because D001 used CP01. After the cancel under
        // D001, the coupon checks as usable again.
        assertFails("400", "FAIL:400:coupon not used by this payment: CP01", api.cancelCoupons("D002", "SHOP01", "VIP001", coupons("CP01")));
        body(api.cancelCoupons("D001", "SHOP01", "VIP001", coupons("CP01")));
        body(api.checkCoupons("D002", "SHOP01", "VIP001", BigDecimal.ZERO, lines(), coupons("CP01")));
    }

    @Test
    public void signIsHmacSha256HexOverTheHeadersAndBody() throws Exception {
        // Headers and data are joined in a fixed order as key=value pairs separated by &, with the
        // data JSON left unescaped.
        assertEquals("clientId=a&clientCode=b&cBrandId=c&accessToken=d&timestamp=1&data={\"k\":1}",
                SignUtil.splicingUrl("a", "b", "c", "d", "1", "{\"k\":1}"));
        // The expected digest is written as 64 lowercase hex characters.
        assertEquals("f7bc83f430538424b13298e6aa6fb143ef4d59a14946175997479dbc2d1a3cd8",
                SignUtil.encryptHmacString("The quick brown fox jumps over the lazy dog", "key"));
    }

    @Test
    public void errorsAreReportedWithTheServiceCodeOrFail() {
        // Errors from the service carry its code as msgId and put FAIL:code: before the text. An
        // unknown customer gives 404 even for a cancel with no coupons.
        assertFails("404", "FAIL:404:customer not found", api.searchVipByVipId("VIP404"));
        assertFails("404", "FAIL:404:customer not found", api.searchVip("13700000000"));
        assertFails("404", "FAIL:404:customer not found",
                api.cancelCoupons("D001", "SHOP01", "VIP404", Collections.<Coupon>emptyList()));
        // Malformed input, such as a short phone or an id like VIP01, is reported with msgId Fail
        // and a plain message instead of a service code.
        assertFails("Fail", "Invalid VIP phone", api.searchVip("12345"));
        assertFails("Fail", "Invalid VIP ID", api.redeemPoints("D001", "SHOP01", "VIP01", null, null, null, null));
        // A wrong secret gives a signature the service refuses.
        assertFails("401", "FAIL:401:invalid sign", new ZjianV2API("CID", "CCODE", "WRONG", "BRAND", "TOKEN", url).searchVipByVipId("VIP001"));
        // The service is gone.
        server.stop();
        // With no service to reach, the client still returns JSON, with msgId Fail.
        assertEquals("Fail", new JSONObject(api.searchVipByVipId("VIP001")).getString("msgId"));
    }
}
