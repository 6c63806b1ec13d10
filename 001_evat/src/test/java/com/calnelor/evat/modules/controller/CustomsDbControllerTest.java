/*
 * Exercises the customs-payment database endpoints through MockMvc and checks the rows directly
 * with JdbcTemplate. Saving a payment twice must update one row by its number, and a stored task
 * must be turned back into a check request. The log list must page newest first.
 */
package com.calnelor.evat.modules.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.PlatformTestBase;

import java.util.Arrays;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 海关缴款书的数据库接口：保存缴款书、保存任务、按任务ID还原勾选请求、操作日志分页与详情
 */
class CustomsDbControllerTest extends PlatformTestBase {

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void customsPaymentIsInsertedThenUpdatedByNumber() throws Exception {
        JSONObject payment = new JSONObject().fluentPut("customsPaymentNo", "CP-DB-1").fluentPut("buyerTaxNo", "91440300MA5EXAMPLE")
                .fluentPut("taxAmount", 100).fluentPut("effectiveTaxAmount", "88.50").fluentPut("authStatus", "3").fluentPut("ensureTime", "2024-01-11");
        // Each save answers data 1. The second call, with authStatus 4, must update the same row
        // rather than add another.
        assertEquals(1, postJson("/janus/customstax/testSave", payment).getIntValue("data"));
        assertEquals(1, postJson("/janus/customstax/testSave", payment.fluentPut("authStatus", "4")).getIntValue("data"));

        // count(*) over () puts the total row count on every row. One query therefore proves there
        // is exactly one row for the number and reads its columns at once. queryForMap throws if
        // there are zero rows or several.
        Map<String, Object> row = jdbcTemplate.queryForMap("select count(*) over () n, is_check, company_name, effective_tax_amount, sign_time,"
                + " account_status, source_type from t_dx_customs where customs_no = 'CP-DB-1'");
        // authStatus lands in is_check and ensureTime in sign_time. The company name is filled
        // although the request sent none, and account and source status default to "0".
        // effective_tax_amount comes back as a non-string value, so it is compared through
        // toString.
        assertEquals(Arrays.asList(1L, "4", "示例商贸有限公司", "88.50", "2024-01-11", "0", "0"), Arrays.asList(((Number) row.get("n")).longValue(),
                row.get("is_check"), row.get("company_name"), row.get("effective_tax_amount").toString(), row.get("sign_time"),
                row.get("account_status"), row.get("source_type")));
    }

    @Test
    void checkRequestIsBuiltFromTheStoredTask() throws Exception {
        // customsId goes in as a number but is read back as the string "7" in the request.
        JSONObject task = new JSONObject().fluentPut("customsId", 7).fluentPut("customsNo", "CP-DB-2").fluentPut("buyerTaxNo", "TAXNO-2")
                .fluentPut("effectiveTaxAmount", "10.00").fluentPut("dateIssued", "2024-01-10").fluentPut("authUse", "10")
                .fluentPut("taxPeriod", "202401").fluentPut("status", "0").fluentPut("num", 0).fluentPut("taskId", "TASK-DB-2");
        assertEquals(1, postJson("/janus/customstax/testTaskSave", task).getIntValue("data"));

        // The task ID is posted as a raw string body. The answer maps stored columns to request
        // fields, for example customsNo to customsPaymentNo and buyerTaxNo to taxNo, and sets bb
        // to "4" and debug to "1".
        JSONObject request = postJson("/janus/customstax/checkRequest", "TASK-DB-2").getJSONObject("data");
        assertEquals(Arrays.asList("7", "CP-DB-2", "TAXNO-2", "10.00", "2024-01-10", "10", "202401", "4", "1"),
                Arrays.asList(request.getString("customsId"), request.getString("customsPaymentNo"), request.getString("taxNo"),
                        request.getString("effectiveTaxAmount"), request.getString("dateIssued"), request.getString("authUse"),
                        request.getString("taxPeriod"), request.getString("bb"), request.getString("debug")));
        // An unknown task ID gives data as an empty string rather than an error.
        assertEquals("", postJson("/janus/customstax/checkRequest", "NO-SUCH-TASK").getString("data"));
    }

    @Test
    void customsLogListPagesNewestFirstAndInfoReadsOne() throws Exception {
        // Rows are inserted out of date order, so the list has to sort by time and not by insert
        // order.
        for (String day : new String[]{"2024-01-01 12:00:00", "2024-01-03 12:00:00", "2024-01-02 12:00:00"}) {
            jdbcTemplate.update("insert into t_dx_customs_log (customs_no, type, user_id, check_time, create_time) values ('CP-LOG', '1', 'u1', ?, ?)", day, day);
        }
        // An empty customsId must not act as a filter; all three rows match.
        JSONObject query = new JSONObject().fluentPut("customsNo", "CP-LOG").fluentPut("customsId", "");
        assertEquals(3, postJson("/janus/tdxcustomslog/list", query).getJSONArray("data").size());

        // offset 1 with next 1 skips the newest row (01-03) and returns exactly one, the 01-02
        // entry.
        JSONArray page = postJson("/janus/tdxcustomslog/list", query.fluentPut("offset", 1).fluentPut("next", 1)).getJSONArray("data");
        assertEquals(1, page.size());
        assertEquals("2024-01-02", page.getJSONObject(0).getString("createTime").substring(0, 10));

        // The id taken from the page is used to fetch the single log row by path.
        JSONObject info = getJson("/janus/tdxcustomslog/info/" + page.getJSONObject(0).getString("id")).getJSONObject("data");
        assertEquals(Arrays.asList("CP-LOG", "u1"), Arrays.asList(info.getString("customsNo"), info.getString("userId")));
    }
}
