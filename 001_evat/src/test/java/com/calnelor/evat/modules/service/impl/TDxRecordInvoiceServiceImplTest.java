/*
 * Saves verification results through verifySaveOrUpdate, one invoice per case, and reads the
 * stored invoice_status back with plain SQL to check how status and redFlag are mapped.
 */
package com.calnelor.evat.modules.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.PlatformTestBase;
import com.calnelor.evat.common.domain.verify.VerificationResponse;
import com.calnelor.evat.modules.service.TDxRecordInvoiceService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 查验结果入库时的发票状态转换：红冲标志优先，其次按查验状态
 */
class TDxRecordInvoiceServiceImplTest extends PlatformTestBase {

    @Autowired
    private TDxRecordInvoiceService recordInvoiceService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void invoiceStatusIsConvertedFromStatusAndRedFlag() {
        // Each row gives the invoice number, status, redFlag and expected invoice_status. For
        // example, ST-1 (status 1, flag 0) gives 0, while ST-3 (status 1, flag 1) gives 3, so a
        // red flag outranks the status. An unknown status such as 9 gives 4.
        String[][] cases = {{"ST-1", "1", "0", "0"}, {"ST-2", "0", "0", "2"}, {"ST-3", "1", "1", "3"}, {"ST-4", "0", "2", "3"}, {"ST-5", "9", "0", "4"}};
        for (String[] c : cases) {
            // Amounts and the date are the same in every case, so only status and redFlag can
            // change the result.
            JSONObject main = new JSONObject().fluentPut("invoiceNo", c[0]).fluentPut("status", c[1]).fluentPut("redFlag", c[2])
                    .fluentPut("amountWithoutTax", "100").fluentPut("amountWithTax", "113").fluentPut("taxAmount", "13").fluentPut("paperDrewDate", "20240105");
            // The JSON is converted to VerificationResult by fastjson, with one detail line so the
            // record has details as well as main data.
            recordInvoiceService.verifySaveOrUpdate(new JSONObject().fluentPut("invoiceMain", main).fluentPut("invoiceDetails",
                    new Object[]{new JSONObject().fluentPut("taxRate", "13").fluentPut("amountWithoutTax", "100")})
                    .toJavaObject(VerificationResponse.VerificationResult.class));
            // The invoice number is looked up as the uuid; passing c[0] as the message names the
            // failing case.
            assertEquals(c[3], jdbcTemplate.queryForObject("select invoice_status from t_dx_record_invoice where uuid = ?", String.class, c[0]), c[0]);
        }
    }
}
