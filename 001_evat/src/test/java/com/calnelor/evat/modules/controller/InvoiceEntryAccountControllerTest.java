/*
 * Posts an entry-account request for a ledger invoice through the shared platform base, then reads
 * the result back by the taskId from the reply. The result must report success and echo the entry
 * status 02 that was sent.
 */
package com.calnelor.evat.modules.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.PlatformTestBase;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/**
 * 发票入账：经集成平台发起，按任务ID取结果
 */
class InvoiceEntryAccountControllerTest extends PlatformTestBase {

    @Test
    void entryAccountResultIsReadByTaskId() throws Exception {
        JSONObject result = postJson("/InvoiceEntryAccount/invoiceEntryAccount", new JSONObject().fluentPut("invoiceCode", "3100231130")
                .fluentPut("invoiceNo", "12345678").fluentPut("entryStatus", "02").fluentPut("entryDate", "20240620"));
        String taskId = result.getJSONObject("data").getString("taskId");

        JSONObject entry = getJson("/InvoiceEntryAccount/getEntryAccountResule/" + taskId).getJSONObject("data");
        // Comparing the three fields as one list reports every mismatch in a single failure.
        assertEquals(Arrays.asList(true, "入账成功", "02"), Arrays.asList(entry.getBoolean("taskFlag"), entry.getString("message"), entry.getString("entryStatus")));
    }
}
