/*
 * Tests the NGS input-invoice summary: authenticated invoices and their lines are seeded with
 * JdbcTemplate, generation is triggered over HTTP or through the scheduler, and rows of
 * t_dx_ngs_input_invoice are read back. invoice() fills the INVOICE statement, and summary()
 * flattens each summary row into a pipe-joined string ordered by number and tax rate, so a whole
 * result compares as one list. The trigger is guarded by a TDxNgsLockService lock, which the lock
 * test releases in finally so other tests can still trigger. Each test uses its own buyer tax
 * number to keep its rows apart.
 */
package com.calnelor.evat.modules.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.PlatformTestBase;
import com.calnelor.evat.enums.NgsLockOperationTypeEnum;
import com.calnelor.evat.modules.service.TDxNgsLockService;
import com.calnelor.evat.schedule.NGSTaskScheduler;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * NGS进项认证发票汇总：触发生成（按税率分组、按业务流程取税码）、锁、定时任务、分页查询
 */
class NgsInputInvoiceControllerTest extends PlatformTestBase {

    /**
     * The uuid is the concat of the first two parameters, so invoice() passes C and the number,
     * and lines must use that uuid, e.g. CN1. The invoice code is C, auth_status is 4, the invoice
     * type is 01 and jvcode is JV01.
     */
    private static final String INVOICE = "insert into t_dx_record_invoice (uuid, invoice_code, invoice_no, invoice_type, invoice_date, tax_rate,"
            + " gf_tax_no, xf_name, xf_tax_no, auth_status, rzh_date, rzh_belong_date, jvcode, flow_type, cost_dept_id, tax_code, exchange_status)"
            + " values (concat(?, ?), ?, ?, '01', '2024-01-05', ?, ?, ?, ?, '4', '2024-01-20', ?, 'JV01', ?, ?, ?, ?)";

    private static final String LINE = "insert into t_dx_record_invoice_detail (uuid, goods_name, detail_amount, tax_rate, tax_amount) values (?, ?, ?, ?, ?)";

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private TDxNgsLockService lockService;

    @Autowired
    private NGSTaskScheduler ngsTaskScheduler;

    /**
     * The seller tax number is TAX- plus the seller name, e.g. S8 gives TAX-S8, which the
     * organisation row for N8 must match; period fills rzh_belong_date.
     */
    private void invoice(String no, String gfTaxNo, String period, String flowType, Double taxRate, String seller, String costDept, String taxCode, String exchange) {
        jdbcTemplate.update(INVOICE, "C", no, "C", no, taxRate, gfTaxNo, seller, "TAX-" + seller, period, flowType, costDept, taxCode, exchange);
    }

    /**
     * The tax rate goes through stripTrailingZeros so 13.00 prints as 13. The amounts are read as
     * strings and keep their scale, e.g. 200.00.
     */
    private List<String> summary(String gfTaxNo) {
        return jdbcTemplate.query("select invoice_no, tax_rate, tax_code, amount_without_tax, tax_amount, amount_with_tax, jv_code, new_invoice_no"
                + " from t_dx_ngs_input_invoice where gf_tax_no = ? order by invoice_no, tax_rate", (rs, i) -> String.join("|", rs.getString(1),
                rs.getBigDecimal(2).stripTrailingZeros().toPlainString(), rs.getString(3), rs.getString(4), rs.getString(5), rs.getString(6), rs.getString(7), rs.getString(8)), gfTaxNo);
    }

    @Test
    void triggerSumsEachTaxRateAndPicksTheTaxCodeByFlowType() throws Exception {
        String gf = "NGS-GF-1";
        // 1 商品类：发票类型_税率 查税码；2 费用类：费用税码去重拼接，JV 取费用部门，换票取新号码；6 自带税码；7 非商品上传明细或供应商税率
        invoice("N1", gf, "202401", "1", 13.0, "S1", null, null, "0");
        invoice("N2", gf, "202401", "2", null, "S2", "D1", null, "3");
        invoice("N6", gf, "202401", "6", 6.0, "S6", null, "T6", null);
        invoice("N7", gf, "202401", "7", 6.0, "S7", null, null, null);
        invoice("N8", gf, "202401", "7", 3.0, "S8", null, null, null);
        // N9 belongs to 202312, outside the triggered period, so the expected list has no row for
        // it.
        invoice("N9", gf, "202312", "6", 6.0, "S9", null, "T6", null);
        // Lines are summed per invoice and rate. For N1 at 13 that is 100.00 + 1,000.00 = 1100.00
        // with tax 13.00 + 130.00 = 143.00, so thousands separators must be parsed. The (详见销货清单)
        // line is left out, so N1 at 9 totals only 200.00 and 18.00.
        Object[][] lines = {{"CN1", "甲", "100.00", "13", "13.00"}, {"CN1", "乙", "1,000.00", "13", "130.00"}, {"CN1", "丙", "200.00", "9", "18.00"},
                {"CN1", "(详见销货清单)", "50.00", "9", "4.50"}, {"CN2", "咨询", "300.00", "6", "18.00"}, {"CN2", "运输", "100.00", "9", "9.00"},
                {"CN6", "服务", "50.00", "6", "3.00"}, {"CN7", "服务", "50.00", "6", "3.00"}, {"CN8", "服务", "10.00", "3", "0.30"}, {"CN9", "服务", "1.00", "6", "0.06"}};
        for (Object[] line : lines) {
            jdbcTemplate.update(LINE, line);
        }
        // Keys are invoice type and rate joined by an underscore, using the invoice's own rate. N1
        // has rate 13, so both of its rows get H13 via 01_13. N8 gets H3 via 01_3, and N7 gets B6
        // from B1_6 through its non-business upload row.
        jdbcTemplate.update("insert into t_dx_tax_code_dict (dict_type, dict_value, dict_label) values ('HOST_TAX_RATE', '01_13', 'H13'),"
                + " ('HOST_TAX_RATE', '01_3', 'H3'), ('NONE_BUS_TAX_RATE', 'B1_6', 'B6')");
        // CN2 lists K6 twice; the summary shows K6,K9, each code once.
        jdbcTemplate.update("insert into t_dx_invoice_cost (uuid, cost_type, cost_type_name, tax_code) values ('CN2', 'C1', '咨询服务', 'K6'),"
                + " ('CN2', 'C2', '运输服务', 'K9'), ('CN2', 'C1', '咨询服务', 'K6')");
        // N2's JV comes from its cost department D1, which maps to JV09. Its exchange row below
        // gives N2-NEW as new_invoice_no.
        jdbcTemplate.update("insert into t_dx_cost_dept_jv (cost_dept_id, jv_code) values ('D1', 'JV09')");
        jdbcTemplate.update("insert into t_dx_invoice_exchange (invoice_code, invoice_no, new_invoice_no) values ('C', 'N2', 'N2-NEW')");
        jdbcTemplate.update("insert into t_xf_none_business_upload_detail (invoice_code, invoice_no, tax_rate, bussiness_type) values ('C', 'N7', '6', 'B1')");
        jdbcTemplate.update("insert into t_ac_org (org_name, taxno, org_type) values ('S8', 'TAX-S8', '5')");

        JSONObject query = new JSONObject().fluentPut("taxPeriod", "202401").fluentPut("gfTaxNo", gf);
        // Triggering twice must not duplicate rows: the expected list has exactly one row per
        // invoice and rate.
        for (int i = 0; i < 2; i++) {
            assertEquals("0", postJson("/ngsInputInvoice/trigger", query).getString("code"));
        }
        assertEquals(Arrays.asList("N1|9|H13|200.00|18.00|218.00|JV01|N1", "N1|13|H13|1100.00|143.00|1243.00|JV01|N1",
                "N2|6|K6,K9|300.00|18.00|318.00|JV09|N2-NEW", "N2|9|K6,K9|100.00|9.00|109.00|JV09|N2-NEW", "N6|6|T6|50.00|3.00|53.00|JV01|N6",
                "N7|6|B6|50.00|3.00|53.00|JV01|N7", "N8|3|H3|10.00|0.30|10.30|JV01|N8"), summary(gf));
    }

    @Test
    void triggerWaitsForEveryPageAndSurvivesBadLines() {
        // 1001 张发票分两页；其中一张有无税率的明细行
        jdbcTemplate.update("insert into t_dx_record_invoice (uuid, invoice_code, invoice_no, invoice_type, invoice_date, gf_tax_no, auth_status,"
                + " rzh_date, rzh_belong_date, flow_type, tax_code) select concat('P', x), 'P', x, '01', '2024-01-05', 'NGS-GF-4', '4', '2024-01-20',"
                + " '202401', '6', 'T6' from system_range(1, 1001)");
        // system_range(1, 1001) yields uuids P1 to P1001, each with one 50.00 line at rate 6.
        jdbcTemplate.update("insert into t_dx_record_invoice_detail (uuid, goods_name, detail_amount, tax_rate, tax_amount)"
                + " select concat('P', x), '服务', '50.00', '6', '3.00' from system_range(1, 1001)");
        // P1 gets an extra line with no tax rate. The expected count of 1001 + 1 = 1002 shows it
        // forms its own row instead of failing the page.
        jdbcTemplate.update(LINE, "P1", "运费", "10.00", null, "0.00");
        // 免税发票的税额印作 ***，该批汇总失败，触发仍然返回
        invoice("E1", "NGS-GF-5", "202401", "6", 0.0, "S1", null, "T0", null);
        // The tax amount *** is not a number; the test only requires the trigger for NGS-GF-5 to
        // still return code 0.
        jdbcTemplate.update(LINE, "CE1", "蔬菜", "50.00", "0", "***");

        // The preemptive 60-second limit turns a trigger that never finishes into a failure
        // instead of a hang.
        assertTimeoutPreemptively(Duration.ofSeconds(60), () -> {
            assertEquals("0", postJson("/ngsInputInvoice/trigger", new JSONObject().fluentPut("gfTaxNo", "NGS-GF-4")).getString("code"));
            // The count is read right after the trigger returns, so generation must finish every
            // page before it answers.
            assertEquals(1002, jdbcTemplate.queryForObject("select count(*) from t_dx_ngs_input_invoice where gf_tax_no = 'NGS-GF-4'", Integer.class));
            assertEquals("0", postJson("/ngsInputInvoice/trigger", new JSONObject().fluentPut("gfTaxNo", "NGS-GF-5")).getString("code"));
        });
    }

    @Test
    void triggerNeedsPeriodOrTaxNoAndIsRefusedWhileLocked() throws Exception {
        // Either taxPeriod or gfTaxNo is required.
        assertEquals("税款所属期或购方税号不能为空!", postJson("/ngsInputInvoice/trigger", new JSONObject()).getString("message"));
        // Taking the lock by hand stands for a generation in progress. unLock in finally keeps the
        // lock from blocking the last trigger here and other tests.
        lockService.lock(NgsLockOperationTypeEnum.NGS_INPUT_INVOICE.getCode());
        try {
            assertEquals("NGS进项认证发票汇总数据正在生成, 请勿重复点击!",
                    postJson("/ngsInputInvoice/trigger", new JSONObject().fluentPut("taxPeriod", "202401")).getString("message"));
        } finally {
            lockService.unLock(NgsLockOperationTypeEnum.NGS_INPUT_INVOICE.getCode());
        }
        // A buyer with no invoices at all still gets code 0.
        assertEquals("0", postJson("/ngsInputInvoice/trigger", new JSONObject().fluentPut("gfTaxNo", "NGS-GF-NONE")).getString("code"));
    }

    @Test
    void scheduledCollectionSummarisesThePreviousMonth() {
        // The scheduled task summarises the previous calendar month, so the seed uses that month
        // in yyyyMM form.
        String period = LocalDate.now().minusMonths(1).format(DateTimeFormatter.ofPattern("yyyyMM"));
        invoice("S1", "NGS-GF-2", period, "6", 6.0, "S1", null, "T6", null);
        jdbcTemplate.update(LINE, "CS1", "服务", "50.00", "6", "3.00");

        // The task is called directly instead of waiting for its schedule.
        ngsTaskScheduler.ngsAuthInvoiceCollectTask();
        assertEquals(Arrays.asList("S1|6|T6|50.00|3.00|53.00|JV01|S1"), summary("NGS-GF-2"));
    }

    @Test
    void listChecksTheSourceSystemAndPagesTheSummary() throws Exception {
        // systemOrig is checked first: missing, then unknown; only then does the period or
        // tax-number rule apply.
        assertEquals("来源系统不能为空!", postJson("/ngsInputInvoice/list", new JSONObject()).getString("message"));
        JSONObject query = new JSONObject().fluentPut("systemOrig", "OTHER");
        assertEquals("来源系统错误!", postJson("/ngsInputInvoice/list", query).getString("message"));
        query.put("systemOrig", "WALMART_NGS");
        assertEquals("税款所属期或购方税号不能为空!", postJson("/ngsInputInvoice/list", query).getString("message"));

        // Three summary rows, each with tax 1.50.
        for (String no : new String[]{"L1", "L2", "L3"}) {
            jdbcTemplate.update("insert into t_dx_ngs_input_invoice (gf_tax_no, tax_period, invoice_no, tax_amount) values ('NGS-GF-3', '202402', ?, 1.50)", no);
        }
        // Page 2 of size 2 holds only the third row, L3, while total still counts all three; 1.50
        // comes back as 1.5.
        JSONObject data = postJson("/ngsInputInvoice/list", query.fluentPut("gfTaxNo", "NGS-GF-3").fluentPut("pageNo", 2).fluentPut("pageSize", 2)).getJSONObject("data");
        assertEquals(Arrays.asList("3", "L3", "1.5"), Arrays.asList(data.getString("total"),
                data.getJSONArray("result").getJSONObject(0).getString("invoiceNo"), data.getJSONArray("result").getJSONObject(0).getString("taxAmount")));

        // Adding id set to the smallest of the three row ids leaves a total of 2.
        Long firstId = jdbcTemplate.queryForObject("select min(id) from t_dx_ngs_input_invoice where gf_tax_no = 'NGS-GF-3'", Long.class);
        data = postJson("/ngsInputInvoice/list", query.fluentPut("pageNo", 1).fluentPut("id", firstId)).getJSONObject("data");
        assertEquals("2", data.getString("total"));
    }
}
