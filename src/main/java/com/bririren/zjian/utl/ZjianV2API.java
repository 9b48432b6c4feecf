/*
 * Wraps a remote member and coupon HTTP API. Each public synchronized operation checks its key
 * argument, builds a JSON request, sends it through sendHttpsPost with a fresh millisecond
 * timestamp, and turns the reply into a JSON string with msgId and msg; member lookups and coupon
 * checks also add a body string. The connection settings are static fields written by the
 * constructor, so every instance and the static sendHttpsPost share the last values passed in.
 * Callers should read msgId first: "OK" means success, "Fail" means a local, HTTP or parsing
 * failure, and any other value is the service's own result code.
 */
package com.bririren.zjian.utl;

import com.bririren.zjian.beans.Coupon;
import com.bririren.zjian.beans.SkuList;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLContextBuilder;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each public operation is synchronized on the instance, so calls through one object run one at a
 * time. Calls through different objects are not serialized against each other, even though they
 * share the static settings.
 */
public class ZjianV2API {

    /**
     * These are static rather than per instance: each constructor call overwrites them for the
     * whole class. sendHttpsPost reads them for both the headers and the signature, so a later
     * instance built with other values changes what every earlier instance sends.
     */
    private static String clientId;
    private static String clientCode;
    private static String clientSecret;
    private static String cBrandId;
    private static String accessToken;
    private static String url;
    /**
     * Key in the service's reply JSON that holds its result code. It is read with optString, so a
     * numeric 200 in the reply still compares equal to the text "200".
     */
    public static final String RETURN_CODE = "code";
    public static final String RETURN_DESC = "desc";
    /**
     * The service's success code, compared as text against the code read from the reply.
     */
    public static final String ZJ_RETURN_OK = "200";
    /**
     * The msgId values this class produces itself: OK on success and FAIL on local, HTTP or
     * exception failures. The service's own non-200 codes appear in msgId in place of FAIL.
     */
    public static final String OK = "OK";
    public static final String FAIL = "Fail";
    private static final int MS_TIMEOUT = 10000;
    private static final String UTF8 = "UTF-8";
    private static final String EMPTY = "";
    /**
     * Key shared by the map from sendHttpsPost and the JSON strings returned to callers. In the
     * map, MSG holds the raw response body on success and the error text otherwise.
     */
    private static final String MSG_ID = "msgId";
    private static final String MSG = "msg";
    private static final String TIMEOUT = "Timeout";
    public static final String RETURN_SALE_AMT = "sale_amt";
    public static final String RETURN_DIS_AMT = "dis_amt";
    public static final String RETURN_CODE_UNKOWNREASON = "unkown reaseon";
    public static final String RETURN_RETURN_API_RET_EMPTY = "FAIL:API return is empty";
    public static final String PM_ID_ZJIAN = "Daijq";
    public static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private static final Log LOG = LogFactory.getLog(ZjianV2API.class);
    private static final String RETURN_DATA = "data";
    private static final String RETURN_COUPON_LIST = "coupon_list";
    /**
     * The literal text "null" is treated like an absent value for birthday, site and agent fields
     * before they are copied into the reply body.
     */
    private static final String STRING_NULL = "null";

    /**
     * Sets the shared static connection settings used by every instance. The url is the base that
     * each method name is appended to without a separator.
     */
    public ZjianV2API(String zjClientId, String zjClientCode, String zjClientSecret, String zjCBrandId, String zjAccessToken, String zjUrl) {
        clientId = zjClientId;
        clientCode = zjClientCode;
        clientSecret = zjClientSecret;
        cBrandId = zjCBrandId;
        accessToken = zjAccessToken;
        url = zjUrl;
    }

    /**
     * Looks up a member by phone number and maps the service's customer fields onto the caller's
     * field names (vipId, vipName, classId, and so on). Returns a JSON string, or null only if
     * building even the failure reply throws.
     */
    public synchronized String searchVip(String vipPhone) {
        JSONObject returnJSONObject = new JSONObject();
        try {
            // Phones shorter than 6 characters are rejected without any network call; for example
            // "12345" fails and "123456" is sent. The null and empty tests only guard the length
            // call.
            if (vipPhone == null || vipPhone.isEmpty() || vipPhone.length() < 6) {
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, "Invalid VIP phone");
                return returnJSONObject.toString();
            }
            // The timestamp is taken once and passed down, because sendHttpsPost uses the same
            // value in the timestamp header and in the signed text, and the two must match.
            String timestamp = getTimestamp();
            String method = "zjian.crm.customer.get";
            // Prepare Request Json Data
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("telephone_no", vipPhone);
            String requestJson = jsonObject.toString();

            // The result is the base url and the method name joined directly, so the configured
            // url must already end with whatever separator the service expects.
            String queryUrl = getFullUrl(url, method);
            Map<String, String> returnMapping = sendHttpsPost(queryUrl, requestJson, timestamp);
            // A transport or HTTP failure is passed through unchanged: msgId is Fail and msg
            // carries the status code and body, or the exception text.
            if (!OK.equals(returnMapping.get(MSG_ID))) {
                returnJSONObject.put(MSG_ID, returnMapping.get(MSG_ID));
                returnJSONObject.put(MSG, returnMapping.get(MSG));
                return returnJSONObject.toString();
            }
            String returnStr = returnMapping.get(MSG);
            // An HTTP 200 with no body, or an empty one, is reported as Fail with a fixed message,
            // rather than being parsed.
            if (returnStr == null || EMPTY.equals(returnStr)) {
                String sMessage = RETURN_RETURN_API_RET_EMPTY;
                CLog.fLogToFile(sMessage);
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            } else {
                CLog.fLogToFile(returnStr);
            }
            // If the body is not a JSON object, this throws and the catch below reports Fail with
            // the exception text.
            JSONObject jsonResult = new JSONObject(returnStr);
            String result = CFunction.getString(jsonResult.optString(RETURN_CODE));
            String reason = CFunction.getString(jsonResult.optString(RETURN_DESC));
            // A reply without a code, or with any code other than "200", is a business failure.
            // msgId becomes the service's code (for example "500") and msg becomes "FAIL:500:"
            // plus the desc text.
            if (!ZJ_RETURN_OK.equals(result)) {
                String sMessage = "FAIL:" + result + ":" + reason;
                System.out.println(sMessage);
                returnJSONObject.put(MSG_ID, result);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            }
            // The data field is read as text and parsed again as an object. If it is missing or
            // not object text, the parse throws and the call ends in the catch as Fail.
            JSONObject dataJson = new JSONObject(CFunction.getString(jsonResult.optString(RETURN_DATA)));
            String customerNo = CFunction.getString(dataJson.optString("customer_no"));
            String customerName = CFunction.getString(dataJson.optString("customer_name"));
            String customerGradeNo = CFunction.getString(dataJson.optString("customer_grade_no"));
            String gender = CFunction.getString(dataJson.optString("gender"));
            String birthday = CFunction.getString(dataJson.optString("birthday"));
            String telephone_no = CFunction.getString(dataJson.optString("telephone_no"));
            String belongSiteNo = CFunction.getString(dataJson.optString("belong_site_no"));
            String belongAgentNo = CFunction.getString(dataJson.optString("belong_agent_no"));
            String pointCount = CFunction.getString(dataJson.optString("point_count"));

            returnJSONObject.put(MSG_ID, OK);
            returnJSONObject.put(MSG, "");
            JSONObject bodyJSONObject = new JSONObject();
            bodyJSONObject.put("vipId", customerNo);
            bodyJSONObject.put("vipName", customerName);
            bodyJSONObject.put("classId", customerGradeNo);
            // The service's gender value is converted through CFunction.getGender before it goes
            // into the body.
            bodyJSONObject.put("gender", CFunction.getGender(gender));
            // birthDate is blanked when the value is empty or the text "null". Otherwise the
            // service's string is passed through without reformatting.
            bodyJSONObject.put("birthDate", (birthday != null && birthday.length() != 0 && !STRING_NULL.equals(birthday)) ? birthday : "");
            bodyJSONObject.put("vipPhone1", telephone_no);
            // locId and empId are blanked only for the text "null". An empty value already yields
            // "", so the result is the same either way.
            bodyJSONObject.put("locId", (belongSiteNo != null && !STRING_NULL.equals(belongSiteNo)) ? belongSiteNo : "");
            bodyJSONObject.put("empId", (belongAgentNo != null && !STRING_NULL.equals(belongAgentNo)) ? belongAgentNo : "");
            bodyJSONObject.put("vipPoint", pointCount);
            // The body is stored as a JSON string inside the outer object, not as a nested object,
            // so callers must parse it a second time.
            returnJSONObject.put("body", bodyJSONObject.toString());
            return returnJSONObject.toString();
        } catch (Exception ex) {
            LOG.error("error searchVip", ex);
            String sMessage = "FAIL:" + ex.toString();
            CLog.fLogToFile(sMessage);
            try {
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            } catch (Throwable throwable) {
                LOG.error("error searchVip2", throwable);
            }
        }
        return null;
    }
    
    /**
     * Does the same lookup as searchVip, with the same remote method, but keys the request by
     * customer number instead of phone. It uses the same 6-character minimum and the same reply
     * mapping. Its log labels read "searchVip".
     */
    public synchronized String searchVipByVipId(String vipId) {
        JSONObject returnJSONObject = new JSONObject();
        try {
            // Ids shorter than 6 characters, for example "A1234", are rejected before any request
            // is built.
            if (vipId == null || vipId.isEmpty() || vipId.length() < 6) {
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, "Invalid VIP ID");
                return returnJSONObject.toString();
            }
            String timestamp = getTimestamp();
            String method = "zjian.crm.customer.get";
            // Prepare Request Json Data
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_no", vipId);
            String requestJson = jsonObject.toString();

            String fullUrl = getFullUrl(url, method);
            Map<String, String> returnMapping = sendHttpsPost(fullUrl, requestJson, timestamp);
            if (!OK.equals(returnMapping.get(MSG_ID))) {
                returnJSONObject.put(MSG_ID, returnMapping.get(MSG_ID));
                returnJSONObject.put(MSG, returnMapping.get(MSG));
                return returnJSONObject.toString();
            }
            String returnStr = returnMapping.get(MSG);
            if (returnStr == null || EMPTY.equals(returnStr)) {
                String sMessage = RETURN_RETURN_API_RET_EMPTY;
                CLog.fLogToFile(sMessage);
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            } else {
                CLog.fLogToFile(returnStr);
            }
            // Parsing, code checking and field mapping below match searchVip, so a change to the
            // reply format has to be made in all three lookup methods.
            JSONObject jsonResult = new JSONObject(returnStr);
            String result = CFunction.getString(jsonResult.optString(RETURN_CODE));
            String reason = CFunction.getString(jsonResult.optString(RETURN_DESC));
            if (!ZJ_RETURN_OK.equals(result)) {
                String sMessage = "FAIL:" + result + ":" + reason;
                System.out.println(sMessage);
                returnJSONObject.put(MSG_ID, result);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            }
            JSONObject dataJson = new JSONObject(CFunction.getString(jsonResult.optString(RETURN_DATA)));
            String customerNo = CFunction.getString(dataJson.optString("customer_no"));
            String customerName = CFunction.getString(dataJson.optString("customer_name"));
            String customerGradeNo = CFunction.getString(dataJson.optString("customer_grade_no"));
            String gender = CFunction.getString(dataJson.optString("gender"));
            String birthday = CFunction.getString(dataJson.optString("birthday"));
            String telephone_no = CFunction.getString(dataJson.optString("telephone_no"));
            String belongSiteNo = CFunction.getString(dataJson.optString("belong_site_no"));
            String belongAgentNo = CFunction.getString(dataJson.optString("belong_agent_no"));
            String pointCount = CFunction.getString(dataJson.optString("point_count"));

            returnJSONObject.put(MSG_ID, OK);
            returnJSONObject.put(MSG, "");
            JSONObject bodyJSONObject = new JSONObject();
            bodyJSONObject.put("vipId", customerNo);
            bodyJSONObject.put("vipName", customerName);
            bodyJSONObject.put("classId", customerGradeNo);
            bodyJSONObject.put("gender", CFunction.getGender(gender));
            bodyJSONObject.put("birthDate", (birthday != null && birthday.length() != 0 && !STRING_NULL.equals(birthday)) ? birthday : "");
            bodyJSONObject.put("vipPhone1", telephone_no);
            bodyJSONObject.put("locId", (belongSiteNo != null && !STRING_NULL.equals(belongSiteNo)) ? belongSiteNo : "");
            bodyJSONObject.put("empId", (belongAgentNo != null && !STRING_NULL.equals(belongAgentNo)) ? belongAgentNo : "");
            bodyJSONObject.put("vipPoint", pointCount);
            returnJSONObject.put("body", bodyJSONObject.toString());
            return returnJSONObject.toString();
        } catch (Exception ex) {
            LOG.error("error searchVip", ex);
            String sMessage = "FAIL:" + ex.toString();
            CLog.fLogToFile(sMessage);
            try {
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            } catch (Throwable throwable) {
                LOG.error("error searchVip2", throwable);
            }
        }
        return null;
    }

    /**
     * Looks up a member by a dynamic code through a different remote method. It returns the same
     * body layout as the other two lookups.
     */
    public synchronized String searchVipByDynCode(String dynCode) {
        JSONObject returnJSONObject = new JSONObject();
        try {
            // Unlike the phone and id lookups there is no minimum length here: any non-empty code,
            // even one character, is sent.
            if (dynCode == null || dynCode.isEmpty()) {
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, "Invalid Dyn Code");
                return returnJSONObject.toString();
            }
            String timestamp = getTimestamp();
            String method = "zjian.crm.customer.dycode.get";
            // Prepare Request Json Data
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_dycode", dynCode);
            String requestJson = jsonObject.toString();

            String fullUrl = getFullUrl(url, method);
            Map<String, String> returnMapping = sendHttpsPost(fullUrl, requestJson, timestamp);
            if (!OK.equals(returnMapping.get(MSG_ID))) {
                returnJSONObject.put(MSG_ID, returnMapping.get(MSG_ID));
                returnJSONObject.put(MSG, returnMapping.get(MSG));
                return returnJSONObject.toString();
            }
            String returnStr = returnMapping.get(MSG);
            if (returnStr == null || EMPTY.equals(returnStr)) {
                String sMessage = RETURN_RETURN_API_RET_EMPTY;
                CLog.fLogToFile(sMessage);
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            } else {
                CLog.fLogToFile(returnStr);
            }
            JSONObject jsonResult = new JSONObject(returnStr);
            String result = CFunction.getString(jsonResult.optString(RETURN_CODE));
            String reason = CFunction.getString(jsonResult.optString(RETURN_DESC));
            if (!ZJ_RETURN_OK.equals(result)) {
                String sMessage = "FAIL:" + result + ":" + reason;
                System.out.println(sMessage);
                returnJSONObject.put(MSG_ID, result);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            }
            // The data object is mapped field for field in the same way as in searchVip.
            JSONObject dataJson = new JSONObject(CFunction.getString(jsonResult.optString(RETURN_DATA)));
            String customerNo = CFunction.getString(dataJson.optString("customer_no"));
            String customerName = CFunction.getString(dataJson.optString("customer_name"));
            String customerGradeNo = CFunction.getString(dataJson.optString("customer_grade_no"));
            String gender = CFunction.getString(dataJson.optString("gender"));
            String birthday = CFunction.getString(dataJson.optString("birthday"));
            String telephone_no = CFunction.getString(dataJson.optString("telephone_no"));
            String belongSiteNo = CFunction.getString(dataJson.optString("belong_site_no"));
            String belongAgentNo = CFunction.getString(dataJson.optString("belong_agent_no"));
            String pointCount = CFunction.getString(dataJson.optString("point_count"));

            returnJSONObject.put(MSG_ID, OK);
            returnJSONObject.put(MSG, "");
            JSONObject bodyJSONObject = new JSONObject();
            bodyJSONObject.put("vipId", customerNo);
            bodyJSONObject.put("vipName", customerName);
            bodyJSONObject.put("classId", customerGradeNo);
            bodyJSONObject.put("gender", CFunction.getGender(gender));
            bodyJSONObject.put("birthDate", (birthday != null && birthday.length() != 0 && !STRING_NULL.equals(birthday)) ? birthday : "");
            bodyJSONObject.put("vipPhone1", telephone_no);
            bodyJSONObject.put("locId", (belongSiteNo != null && !STRING_NULL.equals(belongSiteNo)) ? belongSiteNo : "");
            bodyJSONObject.put("empId", (belongAgentNo != null && !STRING_NULL.equals(belongAgentNo)) ? belongAgentNo : "");
            bodyJSONObject.put("vipPoint", pointCount);
            returnJSONObject.put("body", bodyJSONObject.toString());
            return returnJSONObject.toString();
        } catch (Exception ex) {
            LOG.error("error searchVip", ex);
            String sMessage = "FAIL:" + ex.toString();
            CLog.fLogToFile(sMessage);
            try {
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            } catch (Throwable throwable) {
                LOG.error("error searchVip2", throwable);
            }
        }
        return null;
    }

    /**
     * Asks the service to deduct points or an amount from a member's account for document docId.
     * The request total is rebuilt from the sku lines, and the sumSaleAmt argument is not sent. On
     * success it returns msgId OK with no body.
     */
    public synchronized String redeemPoints(String docId, String shopId, String vipId, BigDecimal sumSaleAmt, BigDecimal redeemPoints, BigDecimal redeemAmt, List<SkuList> skuList) {
        JSONObject returnJSONObject = new JSONObject();
        try {
            if (vipId == null || vipId.isEmpty() || vipId.length() < 6) {
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, "Invalid VIP ID");
                return returnJSONObject.toString();
            }
            String timestamp = getTimestamp();
            String method = "zjian.crm.customer.account.deduct";
            // Prepare Request Json Data
            BigDecimal totalAmt = BigDecimal.ZERO;
            // Only lines whose type is exactly "S" are counted. For example, S 10.00, S 5.50 and a
            // line of another type at 3.00 give 15.50. A null list, or a null sale amount on an
            // "S" line, throws and ends as Fail.
            for (SkuList sku : skuList) {
                if ("S".equals(sku.getLineType())) {
                    totalAmt = totalAmt.add(sku.getSaleAmt());
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_no", vipId);
            jsonObject.put("site_no", shopId);
            // The same total goes into both sum_sale_price and sum_sale_amt.
            jsonObject.put("sum_sale_price", totalAmt);
            jsonObject.put("sum_sale_amt", totalAmt);
            // Signs are dropped, so a caller passing -200 points or -20.00 sends 200 and 20.00. A
            // null redeemPoints or redeemAmt throws and ends as Fail.
            jsonObject.put("deduct_point", redeemPoints.abs());
            jsonObject.put("deduct_amt", redeemAmt.abs());
            jsonObject.put("trade_no", docId);
            // The log id is derived from the document id: docId "D100" gives "sourceD100".
            // Repeating a call with the same docId therefore repeats the same trade_no and
            // source_log_id.
            jsonObject.put("source_log_id", "source" + docId);

            JSONArray skuJSONArray = new JSONArray();
            // The sku array uses the same "S" filter as the total, so the listed sale amounts
            // always add up to sum_sale_amt. Each line's sale amount is sent as both its price and
            // its amount.
            for (SkuList sku : skuList) {
                if ("S".equals(sku.getLineType())) {
                    JSONObject json = new JSONObject();
                    json.put("sku_no", sku.getSkuNo());
                    json.put("sku_name", sku.getSkuName());
                    json.put("sale_price", sku.getSaleAmt());
                    json.put("sale_amt", sku.getSaleAmt());
                    skuJSONArray.put(json);
                }
            }
            jsonObject.put("sku_list", skuJSONArray);

            String requestJson = jsonObject.toString();

            String fullUrl = getFullUrl(url, method);
            Map<String, String> returnMapping = sendHttpsPost(fullUrl, requestJson, timestamp);
            if (!OK.equals(returnMapping.get(MSG_ID))) {
                returnJSONObject.put(MSG_ID, returnMapping.get(MSG_ID));
                returnJSONObject.put(MSG, returnMapping.get(MSG));
                return returnJSONObject.toString();
            }
            String returnStr = returnMapping.get(MSG);
            if (returnStr == null || EMPTY.equals(returnStr)) {
                String sMessage = RETURN_RETURN_API_RET_EMPTY;
                CLog.fLogToFile(sMessage);
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            } else {
                CLog.fLogToFile(returnStr);
            }
            JSONObject jsonResult = new JSONObject(returnStr);
            String result = CFunction.getString(jsonResult.optString(RETURN_CODE));
            String reason = CFunction.getString(jsonResult.optString(RETURN_DESC));
            if (!ZJ_RETURN_OK.equals(result)) {
                String sMessage = "FAIL:" + result + ":" + reason;
                System.out.println(sMessage);
                returnJSONObject.put(MSG_ID, result);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            }
            // The service's data field is not read on success; only the code matters.
            returnJSONObject.put(MSG_ID, OK);
            returnJSONObject.put(MSG, "");
            return returnJSONObject.toString();
        } catch (Exception ex) {
            LOG.error("error redeemPoints", ex);
            String sMessage = "FAIL:" + ex.toString();
            CLog.fLogToFile(sMessage);
            try {
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            } catch (Throwable throwable) {
                LOG.error("error redeemPoints2", throwable);
            }
        }
        return null;
    }
    
    /**
     * Asks the service to validate the given coupons against the basket and returns the discount
     * it computes. The body carries sumDiscAmt and couponList, both as the text the service
     * returned. The sumSaleAmt argument is not sent; the total is rebuilt from the "S" lines.
     */
    public synchronized String checkCoupons(String docId, String shopId, String vipId, BigDecimal sumSaleAmt, List<SkuList> skuList, List<Coupon> couponList) {
        JSONObject returnJSONObject = new JSONObject();
        try {
            if (vipId == null || vipId.isEmpty() || vipId.length() < 6) {
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, "Invalid VIP ID");
                return returnJSONObject.toString();
            }
            String timestamp = getTimestamp();
            String method = "zjian.crm.customer.coupon.check";
            // Prepare Request Json Data
            BigDecimal totalAmt = BigDecimal.ZERO;
            // The total is built the same way as in redeemPoints: "S" lines only, for example
            // 12.00 + 8.00 = 20.00 when a third line has another type.
            for (SkuList sku : skuList) {
                if ("S".equals(sku.getLineType())) {
                    totalAmt = totalAmt.add(sku.getSaleAmt());
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_no", vipId);
            jsonObject.put("site_no", shopId);
            jsonObject.put("sum_sale_price", totalAmt);
            jsonObject.put("sum_sale_amt", totalAmt);
            jsonObject.put("trade_no", docId);
            // The payment serial is "pay" followed by docId, for example "payD100". useCoupons and
            // cancelCoupons build it the same way, so the same docId gives matching trade_no and
            // pay_serial_no across the three calls.
            jsonObject.put("pay_serial_no", "pay" + docId);
            JSONArray skuJSONArray = new JSONArray();
            for (SkuList sku : skuList) {
                if ("S".equals(sku.getLineType())) {
                    JSONObject json = new JSONObject();
                    json.put("sku_no", sku.getSkuNo());
                    json.put("sale_price", sku.getSaleAmt());
                    json.put("sale_amt", sku.getSaleAmt());
                    skuJSONArray.put(json);
                }
            }
            jsonObject.put("sku_list", skuJSONArray);
            JSONArray couponJSONArray = new JSONArray();
            // Only each coupon's number is sent. An empty coupon list sends an empty array and
            // still calls the service.
            for (Coupon coupon : couponList) {
                JSONObject json = new JSONObject();
                json.put("coupon_no", coupon.getCouponNo());
                couponJSONArray.put(json);
            }
            jsonObject.put("coupon_list", couponJSONArray);
            String requestJson = jsonObject.toString();
            
            String fullUrl = getFullUrl(url, method);
            Map<String, String> returnMapping = sendHttpsPost(fullUrl, requestJson, timestamp);
            if (!OK.equals(returnMapping.get(MSG_ID))) {
                returnJSONObject.put(MSG_ID, returnMapping.get(MSG_ID));
                returnJSONObject.put(MSG, returnMapping.get(MSG));
                return returnJSONObject.toString();
            }
            String returnStr = returnMapping.get(MSG);
            if (returnStr == null || EMPTY.equals(returnStr)) {
                String sMessage = RETURN_RETURN_API_RET_EMPTY;
                CLog.fLogToFile(sMessage);
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            } else {
                CLog.fLogToFile(returnStr);
            }
            JSONObject jsonResult = new JSONObject(returnStr);
            String result = CFunction.getString(jsonResult.optString(RETURN_CODE));
            String reason = CFunction.getString(jsonResult.optString(RETURN_DESC));
            if (!ZJ_RETURN_OK.equals(result)) {
                String sMessage = "FAIL:" + result + ":" + reason;
                System.out.println(sMessage);
                returnJSONObject.put(MSG_ID, result);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            }
            JSONObject dataJson = new JSONObject(CFunction.getString(jsonResult.optString(RETURN_DATA)));
            // sum_disc_amt is passed on as text, not as a number, so callers must convert it
            // themselves.
            String sumDiscAmt = CFunction.getString(dataJson.optString("sum_disc_amt"));
            // The returned coupon_list array is turned into its JSON text here, and callers must
            // parse it back out of the body.
            String returnCouponList = CFunction.getString(dataJson.optString(RETURN_COUPON_LIST));
            returnJSONObject.put(MSG_ID, OK);
            returnJSONObject.put(MSG, "");
            JSONObject bodyJSONObject = new JSONObject();
            bodyJSONObject.put("sumDiscAmt", sumDiscAmt);
            bodyJSONObject.put("couponList", returnCouponList);
            returnJSONObject.put("body", bodyJSONObject.toString());
            return returnJSONObject.toString();
        } catch (Exception ex) {
            LOG.error("error checkCoupons", ex);
            String sMessage = "FAIL:" + ex.toString();
            CLog.fLogToFile(sMessage);
            try {
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            } catch (Throwable throwable) {
                LOG.error("error checkCoupons2", throwable);
            }
        }
        return null;
    }
    
    /**
     * Sends the same request as checkCoupons (customer, site, "S"-line total and skus, trade_no,
     * "pay"+docId, coupon numbers) to the remote use method. On success it returns only msgId OK,
     * with no discount details.
     */
    public synchronized String useCoupons(String docId, String shopId, String vipId, BigDecimal sumSaleAmt, List<SkuList> skuList, List<Coupon> couponList) {
        JSONObject returnJSONObject = new JSONObject();
        try {
            if (vipId == null || vipId.isEmpty() || vipId.length() < 6) {
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, "Invalid VIP ID");
                return returnJSONObject.toString();
            }
            String timestamp = getTimestamp();
            String method = "zjian.crm.customer.coupons.use";
            // Prepare Request Json Data
            BigDecimal totalAmt = BigDecimal.ZERO;
            // A null skuList or couponList throws in these loops, and the call ends as Fail before
            // any request is sent.
            for (SkuList sku : skuList) {
                if ("S".equals(sku.getLineType())) {
                    totalAmt = totalAmt.add(sku.getSaleAmt());
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_no", vipId);
            jsonObject.put("site_no", shopId);
            jsonObject.put("sum_sale_price", totalAmt);
            jsonObject.put("sum_sale_amt", totalAmt);
            jsonObject.put("trade_no", docId);
            jsonObject.put("pay_serial_no", "pay" + docId);
            JSONArray skuJSONArray = new JSONArray();
            for (SkuList sku : skuList) {
                if ("S".equals(sku.getLineType())) {
                    JSONObject json = new JSONObject();
                    json.put("sku_no", sku.getSkuNo());
                    json.put("sale_price", sku.getSaleAmt());
                    json.put("sale_amt", sku.getSaleAmt());
                    skuJSONArray.put(json);
                }
            }
            jsonObject.put("sku_list", skuJSONArray);
            JSONArray couponJSONArray = new JSONArray();
            // Coupon order follows the caller's list, and duplicate entries are sent as they are.
            for (Coupon coupon : couponList) {
                JSONObject json = new JSONObject();
                json.put("coupon_no", coupon.getCouponNo());
                couponJSONArray.put(json);
            }
            jsonObject.put("coupon_list", couponJSONArray);
            String requestJson = jsonObject.toString();
            
            String fullUrl = getFullUrl(url, method);
            Map<String, String> returnMapping = sendHttpsPost(fullUrl, requestJson, timestamp);
            if (!OK.equals(returnMapping.get(MSG_ID))) {
                returnJSONObject.put(MSG_ID, returnMapping.get(MSG_ID));
                returnJSONObject.put(MSG, returnMapping.get(MSG));
                return returnJSONObject.toString();
            }
            String returnStr = returnMapping.get(MSG);
            if (returnStr == null || EMPTY.equals(returnStr)) {
                String sMessage = RETURN_RETURN_API_RET_EMPTY;
                CLog.fLogToFile(sMessage);
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            } else {
                CLog.fLogToFile(returnStr);
            }
            JSONObject jsonResult = new JSONObject(returnStr);
            String result = CFunction.getString(jsonResult.optString(RETURN_CODE));
            String reason = CFunction.getString(jsonResult.optString(RETURN_DESC));
            if (!ZJ_RETURN_OK.equals(result)) {
                String sMessage = "FAIL:" + result + ":" + reason;
                System.out.println(sMessage);
                returnJSONObject.put(MSG_ID, result);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            }
            // The service's data field is ignored on success.
            returnJSONObject.put(MSG_ID, OK);
            returnJSONObject.put(MSG, "");
            return returnJSONObject.toString();
        } catch (Exception ex) {
            LOG.error("error useCoupons", ex);
            String sMessage = "FAIL:" + ex.toString();
            CLog.fLogToFile(sMessage);
            try {
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            } catch (Throwable throwable) {
                LOG.error("error useCoupons2", throwable);
            }
        }
        return null;
    }
    
    /**
     * Cancels the given coupons for document docId. It sends no amounts or skus, only the
     * customer, site, trade_no, "pay"+docId and the coupon numbers, so the same docId used in
     * useCoupons gives the same identifiers here.
     */
    public synchronized String cancelCoupons(String docId, String shopId, String vipId, List<Coupon> couponList) {
        JSONObject returnJSONObject = new JSONObject();
        try {
            if (vipId == null || vipId.isEmpty() || vipId.length() < 6) {
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, "Invalid VIP ID");
                return returnJSONObject.toString();
            }
            String timestamp = getTimestamp();
            String method = "zjian.crm.customer.coupon.cancel";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("customer_no", vipId);
            jsonObject.put("site_no", shopId);
            jsonObject.put("trade_no", docId);
            // "pay" + docId matches the serial built in checkCoupons and useCoupons.
            jsonObject.put("pay_serial_no", "pay" + docId);
            JSONArray couponJSONArray = new JSONArray();
            // A null couponList throws here and the call returns Fail; an empty list sends an
            // empty array.
            for (Coupon coupon : couponList) {
                JSONObject json = new JSONObject();
                json.put("coupon_no", coupon.getCouponNo());
                couponJSONArray.put(json);
            }
            jsonObject.put("coupon_list", couponJSONArray);
            String requestJson = jsonObject.toString();
            
            String fullUrl = getFullUrl(url, method);
            Map<String, String> returnMapping = sendHttpsPost(fullUrl, requestJson, timestamp);
            if (!OK.equals(returnMapping.get(MSG_ID))) {
                returnJSONObject.put(MSG_ID, returnMapping.get(MSG_ID));
                returnJSONObject.put(MSG, returnMapping.get(MSG));
                return returnJSONObject.toString();
            }
            String returnStr = returnMapping.get(MSG);
            if (returnStr == null || EMPTY.equals(returnStr)) {
                String sMessage = RETURN_RETURN_API_RET_EMPTY;
                CLog.fLogToFile(sMessage);
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            } else {
                CLog.fLogToFile(returnStr);
            }
            JSONObject jsonResult = new JSONObject(returnStr);
            String result = CFunction.getString(jsonResult.optString(RETURN_CODE));
            String reason = CFunction.getString(jsonResult.optString(RETURN_DESC));
            if (!ZJ_RETURN_OK.equals(result)) {
                String sMessage = "FAIL:" + result + ":" + reason;
                System.out.println(sMessage);
                returnJSONObject.put(MSG_ID, result);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            }
            // Success carries no body, as in useCoupons.
            returnJSONObject.put(MSG_ID, OK);
            returnJSONObject.put(MSG, "");
            return returnJSONObject.toString();
        } catch (Exception ex) {
            LOG.error("error cancelCoupons", ex);
            String sMessage = "FAIL:" + ex.toString();
            CLog.fLogToFile(sMessage);
            try {
                returnJSONObject.put(MSG_ID, FAIL);
                returnJSONObject.put(MSG, sMessage);
                return returnJSONObject.toString();
            } catch (Throwable throwable) {
                LOG.error("error cancelCoupons2", throwable);
            }
        }
        return null;
    }

    /**
     * 得到完整的访问路径
     *
     * @param url :域名
     * @param method : uri
     * @return 完整的访问路径
     */
    private static String getFullUrl(String url, String method) {
        // Plain concatenation with no separator and no encoding: base "x/" plus method "m" gives
        // "x/m", while base "x" would give "xm".
        return url + method;
    }

    /**
     * 得到当前的时间戳
     *
     * @return 当前毫秒时间戳
     */
    private static String getTimestamp() {
        // Milliseconds since the epoch, written as decimal text. A new value is taken for each
        // public call.
        return System.currentTimeMillis() + "";
    }

    /**
     * 利用https请求json数据
     *
     * @param callUrl : 请求地址
     * @param requestDataJson : 请求数据
     * @param timestamp : 时间戳
     * @return msgId 与 msg 的结果
     */
    public static Map<String, String> sendHttpsPost(String callUrl, String requestDataJson, String timestamp) {
        // Sends one signed JSON POST and never throws: the outcome is always a map with MSG_ID set
        // to OK or FAIL and MSG set to the body or the error text. A new HTTP client is built and
        // closed on every call, so no connection is reused between calls.
        CloseableHttpClient closeableHttpClient = null;
        CloseableHttpResponse response = null;
        Map<String, String> returnMapping = new HashMap<>();
        try {
            // Create Sign
            String sign = SignUtil.encryptHmacString(SignUtil.splicingUrl(clientId, clientCode, cBrandId, accessToken, timestamp, requestDataJson), clientSecret);
            CLog.fLogToFile("sendHttpsGet URL:" + callUrl);
            LOG.error("requestDataJson:" + requestDataJson);
            LOG.error("timestamp:" + timestamp);
            LOG.error("clientId:" + clientId);
            LOG.error("clientCode:" + clientCode);
            LOG.error("cBrandId:" + cBrandId);
            // 创建SSLContext
            SSLContext sslContext = new SSLContextBuilder().build();
            SSLConnectionSocketFactory sslSocketFactory = new SSLConnectionSocketFactory(sslContext);
            // The client is built with this socket factory and otherwise default settings. It is
            // local to this call and released in the finally block.
            closeableHttpClient = HttpClients.custom().setSSLSocketFactory(sslSocketFactory).build();
            // Create RequestConfig
            RequestConfig config = RequestConfig.custom().setConnectTimeout(60000).setSocketTimeout(120000).build();

            // Create POST Request
            HttpPost request = new HttpPost(callUrl);
            request.setConfig(config);
            // These header values must be the same ones fed into the signature above, which is why
            // the static fields are read in both places within one call.
            request.addHeader("clientId", clientId);
            request.addHeader("clientCode", clientCode);
            request.addHeader("cBrandId", cBrandId);
            request.addHeader("accessToken", accessToken);
            request.addHeader("timestamp", timestamp);
            request.addHeader("sign", sign);
            request.addHeader("Content-Type", "application/json;charset=UTF-8");
            request.addHeader("Accept-Encoding", "gzip, deflate");

            // The body is encoded as UTF-8 to match the charset declared in the Content-Type
            // header.
            StringEntity entityRequest = new StringEntity(requestDataJson, UTF8);
            request.setEntity(entityRequest);

            // Do Post
            response = closeableHttpClient.execute(request);
            CLog.fLogToFile(response.getStatusLine().toString());
            int statusCode = response.getStatusLine().getStatusCode();
            String result = EMPTY;
            HttpEntity entityResponse = response.getEntity();
            // A response with no entity leaves result as "". On a 200 the callers then report this
            // as an empty API return.
            if (entityResponse != null) {
                result = EntityUtils.toString(entityResponse, UTF8);
                CLog.fLogToFile(result);
            }
            // Only status 200 counts as success. Any other status, for example 201 or 404, becomes
            // FAIL with "statusCode=" and the raw body in MSG.
            if (statusCode == HttpStatus.SC_OK) {
                returnMapping.put(MSG_ID, OK);
                returnMapping.put(MSG, result);
                return returnMapping;
            } else {
                CLog.fLogToFile("FAIL:" + "Fail to call API,statusCode=" + statusCode + "\r\n" + result);
                returnMapping.put(MSG_ID, FAIL);
                returnMapping.put(MSG, ("FAIL:" + "Fail to call API,statusCode=" + statusCode + "\r\n" + result));
                return returnMapping;
            }
        } catch (Throwable ex) {
            LOG.error("Failed", ex);
            returnMapping.put(MSG_ID, FAIL);
            returnMapping.put(MSG, ex.toString());
            return returnMapping;
        } finally {
            // finally to Free out HttpResponse content
            realseCloseableHttpResponse(response);
            realseCloseableHttpClient(closeableHttpClient);
        }
    }

    /**
     * Closes the response if one exists and ignores any failure, so cleanup can never replace the
     * result already chosen in sendHttpsPost.
     */
    public static void realseCloseableHttpResponse(CloseableHttpResponse response) {
        try {
            if (response != null) {
                response.close();
                response = null;
            }
        } catch (Throwable ex) {
        }
    }

    /**
     * Closes the per-call client if one exists and ignores any failure. A null client, for example
     * when signing failed before the client was built, is skipped.
     */
    public static void realseCloseableHttpClient(CloseableHttpClient closeableHttpClient) {
        try {
            if (closeableHttpClient != null) {
                closeableHttpClient.close();
                closeableHttpClient = null;
            }
        } catch (Throwable ex) {
        }
    }

    public static void main(String[] args) {
    }
}
