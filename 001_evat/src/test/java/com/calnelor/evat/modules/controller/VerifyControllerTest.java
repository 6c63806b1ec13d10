/*
 * Covers invoice verification through the platform base: the asynchronous endpoint that answers a
 * task id, the sync endpoint that returns the result, special-industry checks, and the push path
 * where a result arrives at /test/verifyResult. For the BMS source code, given in lower or upper
 * case, results are fed back to BMS. feedback() reads what the platform stub received, and each
 * signature is recomputed with SignUtils. Database effects are polled with waitFor because the
 * record and its lines can be saved after the reply.
 */
package com.calnelor.evat.modules.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.PlatformTestBase;
import com.calnelor.evat.common.domain.verify.BMSCheckResponse;
import com.calnelor.evat.common.utils.SignUtils;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 发票验真：经集成平台发起，结果由TCP推送，缓存、入库并反馈BMS
 */
class VerifyControllerTest extends PlatformTestBase {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Every request uses code 3100231130; systemOrig is null in tests that do not need a source
     * system.
     */
    private static JSONObject request(String invoiceNo, String paperDrewDate, String amount, String systemOrig) {
        return new JSONObject().fluentPut("invoiceCode", "3100231130").fluentPut("invoiceNo", invoiceNo)
                .fluentPut("paperDrewDate", paperDrewDate).fluentPut("amount", amount).fluentPut("systemOrig", systemOrig);
    }

    @Test
    void verifyAnswersTaskId() throws Exception {
        JSONObject result = postJson("/janus/verify", request("12345678", "20240315", "1000.00", null));
        assertEquals("0", result.getString("code"), result.toJSONString());
        // The task id must be exactly 32 characters.
        assertEquals(32, result.getString("data").length());

        // An empty body fails on the invoice number.
        assertEquals("发票号码不能为空", postJson("/janus/verify", new JSONObject()).getString("message"));
    }

    @Test
    void verifySyncReturnsAndSavesLedgerInvoice() throws Exception {
        // The date is given with dashes here and still verifies against the ledger invoice.
        JSONObject result = postJson("/janus/verify/sync", request("12345678", "2024-03-15", "1000.00", "WALMART_NGS"));
        assertEquals("0", result.getString("code"), result.toJSONString());
        assertEquals("上海华联食品有限公司", result.getJSONObject("data").getJSONObject("invoiceMain").getString("sellerName"));
        JSONArray details = result.getJSONObject("data").getJSONArray("invoiceDetails");
        assertEquals(2, details.size());
        assertEquals("13", details.getJSONObject(0).getString("taxRate"));

        // The record uuid is the code followed by the number, 3100231130 + 12345678. The test
        // polls until both lines exist, because they can be saved after the reply.
        assertTrue(waitFor(() -> jdbcTemplate.queryForObject(
                "select count(*) from t_dx_record_invoice_detail where uuid = ?", Integer.class, "310023113012345678") == 2));
        // total_amount holds the amount with tax, 1130.00, and source_system is stored as 2 for
        // the source code sent.
        assertEquals(Arrays.asList("1130.00", "13.00", "2"), jdbcTemplate.queryForObject(
                "select total_amount, tax_rate, source_system from t_dx_record_invoice where uuid = ?",
                (rs, i) -> Arrays.asList(rs.getString(1), rs.getString(2), rs.getString(3)), "310023113012345678"));
    }

    @Test
    void verifySyncReturnsPlatformFailure() throws Exception {
        // Amount 999.00 differs from the ledger's 1000.00, so the reply carries the platform's
        // code 3 and its mismatch message.
        JSONObject result = postJson("/janus/verify/sync", request("12345678", "20240315", "999.00", null));
        assertEquals(Arrays.asList("3", "查验不一致：金额"), Arrays.asList(result.getString("code"), result.getString("message")));
    }

    @Test
    void specialIndustryInvoiceNeedsRemark() throws Exception {
        // 87654321 is a special-industry invoice without a remark and is refused with code 1;
        // 87654322 passes.
        JSONObject result = postJson("/janus/verify/sync", request("87654321", "20240510", "2000.00", null));
        assertEquals(Arrays.asList("1", "特殊行业发票备注栏不能为空"), Arrays.asList(result.getString("code"), result.getString("message")));

        assertEquals("0", postJson("/janus/verify/sync", request("87654322", "20240511", "3000.00", null)).getString("code"));
    }

    @Test
    void bmsVerificationIsFedBackSigned() throws Exception {
        // The source code matches regardless of case: lower case here and upper case in the next
        // call both produce feedback.
        assertEquals("0", postJson("/janus/verify/sync", request("87654322", "20240511", "3000.00", "walmart_bms")).getString("code"));
        postJson("/janus/verify/sync", request("87654321", "20240510", "2000.00", "WALMART_BMS"));

        // Feedback arrives asynchronously. The accepted one is found by its number, the refused
        // one by code -1.
        assertTrue(waitFor(() -> feedback("87654322") != null && feedback(null) != null));
        JSONObject accepted = feedback("87654322");
        // The accepted feedback carries code 0, invoice type 01 and one item.
        assertEquals(Arrays.asList("0", "01", 1), Arrays.asList(accepted.getJSONObject("param").getString("code"),
                accepted.getJSONObject("param").getString("invoiceType"), accepted.getJSONObject("param").getJSONArray("items").size()));
        JSONObject refused = feedback(null);
        assertEquals("特殊行业发票备注栏不能为空", refused.getJSONObject("param").getString("message"));
        // The sign covers appName, source, timestamp, format, version and the param re-serialised
        // through BMSCheckResponse.Param, so that class fixes which fields are signed and in what
        // order. The key is the one configured for the test profile.
        for (JSONObject feedback : Arrays.asList(accepted, refused)) {
            String param = JSON.toJSONString(feedback.getJSONObject("param").toJavaObject(BMSCheckResponse.Param.class));
            assertEquals(SignUtils.getSign(feedback.getString("appName"), feedback.getString("source"), feedback.getString("timestamp"),
                    feedback.getString("format"), feedback.getString("version"), param, "evat-bms-secret"), feedback.getString("sign"));
        }
    }

    @Test
    void pushedResultWithoutLinesIsSavedAndFedBack() throws Exception {
        // 明细为空列表或缺失
        for (String invoiceNo : new String[]{"55550001", "55550002"}) {
            // The result travels as a JSON string inside payload.obj, and customerNo in
            // header.others is the source system the feedback goes to.
            JSONObject result = new JSONObject().fluentPut("invoiceMain", new JSONObject().fluentPut("invoiceCode", "3100231130").fluentPut("invoiceNo", invoiceNo)
                    .fluentPut("invoiceType", "s").fluentPut("paperDrewDate", "20240601").fluentPut("amountWithoutTax", "100.00").fluentPut("taxAmount", "13.00")
                    .fluentPut("amountWithTax", "113.00").fluentPut("status", "1").fluentPut("redFlag", "0"));
            // Only 55550001 gets an empty details array and 55550002 gets none; both must still be
            // saved as one record and fed back with code 0.
            if ("55550001".equals(invoiceNo)) {
                result.put("invoiceDetails", new JSONArray());
            }
            JSONObject message = new JSONObject().fluentPut("header", new JSONObject().fluentPut("msgType", "invoiceVerifyUploadResult")
                    .fluentPut("others", new JSONObject().fluentPut("customerNo", "WALMART_BMS").fluentPut("taskId", "T-" + invoiceNo)))
                    .fluentPut("payload", new JSONObject().fluentPut("obj", new JSONObject().fluentPut("code", "0").fluentPut("result", result).toJSONString()));
            assertEquals("0", postJson("/test/verifyResult", message).getString("code"));
            assertEquals(1, jdbcTemplate.queryForObject("select count(*) from t_dx_record_invoice where uuid = ?", Integer.class, "3100231130" + invoiceNo));
            assertEquals("0", feedback(invoiceNo).getJSONObject("param").getString("code"), invoiceNo);
        }
    }

    @Test
    void pushedResultWithoutOthersIsRefused() throws Exception {
        // others is an empty object, so there is no customerNo or taskId, and the push is refused
        // with code 1 and the message others empty.
        JSONObject message = new JSONObject().fluentPut("header", new JSONObject().fluentPut("msgType", "invoiceVerifyUploadResult")
                .fluentPut("others", new JSONObject())).fluentPut("payload", new JSONObject().fluentPut("obj", "{\"code\":\"0\"}"));
        JSONObject result = postJson("/test/verifyResult", message);
        assertEquals(Arrays.asList("1", "others empty"), Arrays.asList(result.getString("code"), result.getString("message")));
    }

    /**
     * BMS 收到的反馈：给出发票号码时找该票，否则找被拒的那条
     */
    private static JSONObject feedback(String invoiceNo) {
        // Fetches everything the BMS stub has received and returns the first match, or null, which
        // waitFor treats as not yet arrived.
        return JSON.parseArray(HttpUtil.get(PLATFORM_URL + "/bms/verify/feedback"), JSONObject.class).stream().filter(f -> invoiceNo == null
                ? "-1".equals(f.getJSONObject("param").getString("code")) : invoiceNo.equals(f.getJSONObject("param").getString("invoiceNo")))
                .findFirst().orElse(null);
    }
}
