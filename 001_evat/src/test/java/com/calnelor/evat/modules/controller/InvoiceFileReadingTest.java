/*
 * Exercises the OFD, XML and PDF reading endpoints with sample files built by InvoiceSamples,
 * checking the parsed fields, the verify-and-store variants and the error messages. Each format
 * has a plain read endpoint and a verify endpoint; with storageType 1 the verify call also leaves
 * a row in the invoice-file table, found afterwards by code, number and file suffix. PDF reading
 * is task based: the plain endpoint answers a task id that the query endpoints resolve, while the
 * sync endpoints answer the result directly.
 */
package com.calnelor.evat.modules.controller;

import static com.calnelor.evat.InvoiceSamples.labels;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.InvoiceSamples;
import com.calnelor.evat.PlatformTestBase;
import com.calnelor.evat.modules.service.TXfInvoiceFileService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

/**
 * OFD、XML、PDF 发票文件经集成平台读取，及读取后验真、存储
 */
class InvoiceFileReadingTest extends PlatformTestBase {

    /** 台账中的发票 */
    private static final String[] LEDGER_INVOICE = labels("3100231130", "12345678", "2024年03月15日",
            "61234567890123456789", "1000.00", "1130.00", "91310115MA1H000001");

    @Autowired
    private TXfInvoiceFileService tXfInvoiceFileService;

    /**
     * Posts JSON and decodes the reply as UTF-8, which the Chinese error messages compared below
     * need.
     */
    private JSONObject call(String url, Object body) throws Exception {
        String content = mockMvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSON.parseObject(content);
    }

    @Test
    void ofdIsReadAndVerifiedAndStored() throws Exception {
        // The read endpoint normalises dates to yyyyMMdd: the label 2024年03月15日 comes back as
        // 20240315.
        JSONObject result = call("/janus/ofd", new JSONObject().fluentPut("ofdEncode", InvoiceSamples.ofd(LEDGER_INVOICE)));
        assertEquals("0", result.getString("code"), result.toJSONString());
        JSONObject invoiceMain = result.getJSONObject("data").getJSONObject("invoiceMain");
        assertEquals(Arrays.asList("3100231130", "12345678", "20240315", "61234567890123456789", "1000.00", "1130.00", "91310115MA1H000001"),
                Arrays.asList(invoiceMain.getString("invoiceCode"), invoiceMain.getString("invoiceNo"), invoiceMain.getString("paperDrewDate"),
                        invoiceMain.getString("checkCode"), invoiceMain.getString("amountWithoutTax"), invoiceMain.getString("amountWithTax"),
                        invoiceMain.getString("sellerTaxNo")));
        // imageUrl points to a rendered image of the invoice; its first four bytes must be the PNG
        // signature 0x89 'P' 'N' 'G'.
        byte[] image = HttpUtil.downloadBytes(result.getJSONObject("data").getString("imageUrl"));
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, Arrays.copyOf(image, 4));

        // The verify call adds a seller name, which is not among the sample's labels, and stores
        // the file under suffix ofd.
        result = call("/janus/ofd/verify", new JSONObject().fluentPut("ofdEncode", InvoiceSamples.ofd(LEDGER_INVOICE)).fluentPut("storageType", "1"));
        assertEquals("0", result.getString("code"), result.toJSONString());
        assertEquals("上海华联食品有限公司", result.getJSONObject("data").getJSONObject("invoiceMain").getString("sellerName"));
        assertNotNull(tXfInvoiceFileService.queryByInvoiceCodeAndNo("3100231130", "12345678", "ofd"));

        // A document that parses but carries no invoice fields is refused with an explicit message
        // rather than an empty result.
        result = call("/janus/ofd", new JSONObject().fluentPut("ofdEncode", InvoiceSamples.ofd("收款收据", "金额：100.00")));
        assertEquals("OFD解析失败：未识别到发票信息", result.getString("message"));
    }

    @Test
    void xmlIsReadAndVerifiedAndStored() throws Exception {
        // The sample is given no invoice code, so the stored row is later looked up with an empty
        // code. Its timestamp 2024-04-02 10:30:00 is reduced to 20240402.
        String xml = InvoiceSamples.xml("24312000000000012345", "2024-04-02 10:30:00", "500.00", "530.00", "91310104MA1K000002");
        JSONObject result = call("/janus/xml", new JSONObject().fluentPut("xmlEncode", xml));
        assertEquals("0", result.getString("code"), result.toJSONString());
        // JSONObject equality compares the whole map, so any extra key returned in invoiceMain
        // would fail this check.
        assertEquals(JSON.parseObject("{invoiceNo:'24312000000000012345',paperDrewDate:'20240402',amountWithoutTax:'500.00',"
                + "amountWithTax:'530.00',sellerTaxNo:'91310104MA1K000002'}"), result.getJSONObject("data").getJSONObject("invoiceMain"));

        result = call("/janus/xml/verify", new JSONObject().fluentPut("xmlEncode", xml).fluentPut("storageType", "1"));
        assertEquals("0", result.getString("code"), result.toJSONString());
        assertEquals("上海云启信息技术有限公司", result.getJSONObject("data").getJSONObject("invoiceMain").getString("sellerName"));
        assertNotNull(tXfInvoiceFileService.queryByInvoiceCodeAndNo("", "24312000000000012345", "xml"));

        // A Base64 body that does not parse as XML gives code 1 and a message prefixed XML解析失败;
        // the full message is shown if the check fails.
        result = call("/janus/xml", new JSONObject().fluentPut("xmlEncode", "bm90IHhtbA=="));
        assertEquals("1", result.getString("code"));
        assertTrue(result.getString("message").startsWith("XML解析失败"), result.getString("message"));
    }

    @Test
    void pdfIsDiscernedByTaskAndVerifiedAndStored() throws Exception {
        JSONObject request = new JSONObject().fluentPut("file", InvoiceSamples.pdf(LEDGER_INVOICE));
        // The asynchronous PDF endpoint answers only the task id, as a string in data.
        String taskId = call("/janus/pdf", request).getString("data");
        // Both query forms must report discernStatus 1 and carry the invoice number inside the
        // discernResult JSON string.
        for (String url : new String[]{"/janus/pdf/query", "/janus/pdf/query/sync"}) {
            JSONObject task = call(url, new JSONObject().fluentPut("taskIds", taskId)).getJSONArray("data").getJSONObject(0);
            assertEquals(1, task.getIntValue("discernStatus"));
            assertEquals("12345678", JSON.parseObject(task.getString("discernResult")).getString("invoiceNo"));
        }
        // The sync form returns the result directly in a different shape: the date is invoiceTime,
        // and the amounts are numbers named totalAmount and totalAmountTaxNum.
        JSONObject detail = JSON.parseObject(call("/janus/pdf/sync", request).getJSONObject("data").getString("discernResult"));
        assertEquals(JSON.parseObject("{invoiceCode:'3100231130',invoiceNo:'12345678',invoiceTime:'20240315',checkCode:'61234567890123456789',"
                + "totalAmount:1000.00,totalAmountTaxNum:1130.00,sellerTaxNo:'91310115MA1H000001'}"), detail);

        // fluentPut changes request itself, so storageType 1 is added to the same file body used
        // above.
        JSONObject result = call("/janus/pdf/sync/verify", request.fluentPut("storageType", "1"));
        assertEquals("0", result.getString("code"), result.toJSONString());
        assertEquals("上海华联食品有限公司", result.getJSONObject("data").getJSONObject("invoiceMain").getString("sellerName"));
        assertNotNull(tXfInvoiceFileService.queryByInvoiceCodeAndNo("3100231130", "12345678", "pdf"));
    }

    @Test
    void pdfErrorsAreRefused() throws Exception {
        // A receipt-like PDF is refused with a not-an-invoice message instead of being verified.
        JSONObject result = call("/janus/pdf/sync/verify", new JSONObject().fluentPut("file", InvoiceSamples.pdf("收款收据", "金额：100.00")));
        assertEquals("识别失败：非发票类型文件。", result.getString("message"));
        // A body that is not a PDF gives a message prefixed PDF识别失败.
        result = call("/janus/pdf/sync", new JSONObject().fluentPut("file", "bm90IGEgcGRm"));
        assertTrue(result.getString("message").startsWith("PDF识别失败"), result.getString("message"));
        // An unknown task id is named in the error, and a missing taskIds is refused as a required
        // field.
        assertEquals("任务不存在：nosuchtask", call("/janus/pdf/query", new JSONObject().fluentPut("taskIds", "nosuchtask")).getString("message"));
        assertEquals("taskIds必填，请确认后重试。", call("/janus/pdf/query/sync", new JSONObject()).getString("message"));
    }
}
