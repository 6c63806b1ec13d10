/*
 * Drives the customs-payment flow end to end against the platform stub. A push sent to the stub
 * must reach the app and be stored, and a check call returns a platform task ID whose result can
 * then be fetched. The two scheduled endpoints first send pending tasks and then write results
 * back to t_dx_customs and its log.
 */
package com.calnelor.evat.modules.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.PlatformTestBase;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 海关缴款书：推送入库，经集成平台勾选及按任务ID取结果，定时任务发起勾选并回写结果
 */
class CustomsTaxControllerTest extends PlatformTestBase {

    private static final String TAX_NO = "91440300MA5EXAMPLE";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    /**
     * Builds a check request with a fixed tax number, amount 1300.00, authUse 1 and period 202406.
     * With a null number, fastjson drops customsPaymentNo when serializing by default.
     */
    private static JSONObject check(String customsNo) {
        return new JSONObject().fluentPut("customsPaymentNo", customsNo).fluentPut("taxNo", TAX_NO)
                .fluentPut("effectiveTaxAmount", "1300.00").fluentPut("authUse", "1").fluentPut("taxPeriod", "202406");
    }

    /**
     * queryForObject requires exactly one row. Every column is read with getString, so numbers and
     * dates compare as text.
     */
    private List<String> row(String sql, String customsNo) {
        return jdbcTemplate.queryForObject(sql, (rs, i) -> {
            String[] values = new String[rs.getMetaData().getColumnCount()];
            for (int c = 0; c < values.length; c++) {
                values[c] = rs.getString(c + 1);
            }
            return Arrays.asList(values);
        }, customsNo);
    }

    @Test
    void pushedCustomsPaymentIsSaved() throws Exception {
        // The push goes to the stub over real HTTP and reaches the app through the stub's push
        // channel, not through MockMvc, so the row appears asynchronously.
        HttpUtil.post(PLATFORM_URL + "/push/standard-customs-payment-sync-event", new JSONObject().fluentPut("customsPaymentNo", "CP-PUSH-1")
                .fluentPut("buyerTaxNo", TAX_NO).fluentPut("taxAmount", 1300).fluentPut("effectiveTaxAmount", "1300.00")
                .fluentPut("authStatus", "0").fluentPut("taxPeriod", "202406").toJSONString());

        // Polls until the pushed number has exactly one row, or about 10 seconds pass.
        assertTrue(waitFor(() -> jdbcTemplate.queryForObject("select count(*) from t_dx_customs where customs_no = 'CP-PUSH-1'", Integer.class) == 1));
        assertEquals(Arrays.asList("示例商贸有限公司", "1300.00", "0"),
                row("select company_name, effective_tax_amount, account_status from t_dx_customs where customs_no = ?", "CP-PUSH-1"));
    }

    @Test
    void checkResultIsReadByTaskId() throws Exception {
        // On success the stub answers with a task ID in data.taskId. The whole response is shown
        // as the failure message if the ID is missing.
        JSONObject result = postJson("/janus/customstax/check", check("CP-CHECK-1"));
        String taskId = result.getJSONObject("data").getString("taskId");
        assertNotNull(taskId, result.toJSONString());

        // data is itself a JSON string, so it is parsed a second time. Its code "1" is success in
        // CheckResultEnum terms.
        JSONObject checkResult = JSON.parseObject(getJson("/janus/customstax/checkResult/" + taskId).getString("data"));
        assertEquals("1", checkResult.getString("code"));
        JSONObject detail = checkResult.getJSONObject("result").getJSONObject("checkResult");
        assertEquals(Arrays.asList("CP-CHECK-1", "1", "1", "1300.00"), Arrays.asList(detail.getString("customsPaymentNo"),
                detail.getString("authUse"), detail.getString("authResult"), detail.getString("effectiveTaxAmount")));

        // At the top level, an unknown task answers code "1" with a message that names the task
        // ID.
        result = getJson("/janus/customstax/checkResult/no-such-task");
        assertEquals(Arrays.asList("1", "任务不存在：no-such-task"), Arrays.asList(result.getString("code"), result.getString("message")));
    }

    @Test
    void scheduledTasksCheckAndWriteResultBack() throws Exception {
        postJson("/janus/customstax/testSave", new JSONObject().fluentPut("customsPaymentNo", "CP-TASK-1").fluentPut("buyerTaxNo", TAX_NO)
                .fluentPut("taxAmount", 1300).fluentPut("authStatus", "0"));
        // The generated id links the tasks below to the saved payment.
        Long customsId = jdbcTemplate.queryForObject("select id from t_dx_customs where customs_no = 'CP-TASK-1'", Long.class);
        // 最早的任务报文无法解析，不影响后面的任务；第二个任务缺少缴款书号码，勾选失败，任务保持原状
        String[][] tasks = {{"CP-TASK-0", "not json", "2024-01-01 00:00:00"}, {"CP-TASK-1", check("CP-TASK-1").fluentPut("customsId", customsId).toJSONString(), "2024-01-02 00:00:00"},
                {"CP-TASK-2", check(null).toJSONString(), "2024-01-02 00:00:00"}};
        // Every task starts at status 0 and num 0. sendMsg holds the request that makeCustomsTask
        // will send, and createTime sets which task counts as earliest.
        for (String[] task : tasks) {
            postJson("/janus/customstax/testTaskSave", new JSONObject().fluentPut("customsId", customsId).fluentPut("customsNo", task[0])
                    .fluentPut("authUse", "1").fluentPut("status", "0").fluentPut("num", 0).fluentPut("sendMsg", task[1]).fluentPut("createTime", task[2]));
        }
        // 取结果失败（平台无此任务）的任务也计一次
        postJson("/janus/customstax/testSave", new JSONObject().fluentPut("customsPaymentNo", "CP-TASK-3").fluentPut("buyerTaxNo", TAX_NO));
        // This task is already at status 1, with a task ID the stub does not know, so only the
        // result step touches it.
        postJson("/janus/customstax/testTaskSave", new JSONObject().fluentPut("customsId", jdbcTemplate.queryForObject(
                "select id from t_dx_customs where customs_no = 'CP-TASK-3'", Long.class)).fluentPut("customsNo", "CP-TASK-3").fluentPut("authUse", "1")
                .fluentPut("status", "1").fluentPut("num", 0).fluentPut("taskId", "NO-SUCH-TASK-3"));

        // After sending, CP-TASK-1 must move to status 1 with num 1 and a task ID, while CP-TASK-2
        // must stay at 0, 0 with no ID.
        assertEquals("0", postJson("/janus/customstax/makeCustomsTask", null).getString("code"));
        String sql = "select status, num, case when task_id is null then 'none' else 'set' end from t_dx_customs_task where customs_no = ?";
        assertEquals(Arrays.asList("1", "1", "set"), row(sql, "CP-TASK-1"));
        assertEquals(Arrays.asList("0", "0", "none"), row(sql, "CP-TASK-2"));

        // The result step takes CP-TASK-1 to status 2. It writes is_check 4 (check succeeded) plus
        // the purpose, period and amount from the request onto the payment. CP-TASK-3 keeps status
        // 1 while num goes from 0 to 1.
        assertEquals("0", postJson("/janus/customstax/makeCustomsTaskResult", null).getString("code"));
        assertEquals("2", row(sql, "CP-TASK-1").get(0));
        assertEquals(Arrays.asList("1", "1", "set"), row(sql, "CP-TASK-3"));
        assertEquals(Arrays.asList("4", "1", "202406", "1300.00"),
                row("select is_check, check_purpose, tax_period, effective_tax_amount from t_dx_customs where customs_no = ?", "CP-TASK-1"));
        // There must be two log rows for CP-TASK-1, one per step, and the highest result_status
        // must be 1.
        assertEquals(Arrays.asList("2", "1"), row("select count(*), max(result_status) from t_dx_customs_log where customs_no = ?", "CP-TASK-1"));
    }
}
