/*
 * Posts base64 files with a type to /inner/file/analysis and compares the extracted fields. The
 * PDF and OFD samples carry the same seven labels and must yield identical fields.
 */
package com.calnelor.evat.modules.controller;

import static com.calnelor.evat.InvoiceSamples.labels;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.InvoiceSamples;
import com.calnelor.evat.PlatformTestBase;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;

/**
 * 文件解析：PDF 本地解析，OFD、XML 经集成平台
 */
class FileAnalysisControllerTest extends PlatformTestBase {

    private static final String[] INVOICE = labels("3100231130", "12345678", "2024年03月15日",
            "61234567890123456789", "1000.00", "1130.00", "91310115MA1H000001");

    private JSONObject analyse(String fileType, String file) throws Exception {
        JSONObject request = new JSONObject().fluentPut("fileType", fileType).fluentPut("file", file);
        String content = mockMvc.perform(post("/inner/file/analysis").contentType(MediaType.APPLICATION_JSON).content(request.toJSONString()))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSON.parseObject(content);
    }

    @Test
    void readsPdfOfdAndXml() throws Exception {
        // The date 2024年03月15日 must come back as 20240315, and the ¥ sign is dropped from both
        // amounts.
        JSONObject expected = JSON.parseObject("{paperDrewDate:'20240315',invoiceNo:'12345678',invoiceCode:'3100231130',"
                + "checkCode:'61234567890123456789',amountWithTax:'1130.00',amount:'1000.00',sellerTaxNo:'91310115MA1H000001'}");
        // A full file name such as invoice.pdf is accepted as the type, just as the bare "ofd"
        // below.
        assertEquals(expected, analyse("invoice.pdf", InvoiceSamples.pdf(INVOICE)).getJSONObject("data"));
        assertEquals(expected, analyse("ofd", InvoiceSamples.ofd(INVOICE)).getJSONObject("data"));

        String xml = InvoiceSamples.xml("24312000000000012345", "2024-04-02 10:30:00", "500.00", "530.00", "91310104MA1K000002");
        // XML has no invoice code or check code, so both come back as empty strings rather than
        // being absent.
        assertEquals(JSON.parseObject("{paperDrewDate:'20240402',invoiceNo:'24312000000000012345',invoiceCode:'',checkCode:'',amountWithTax:'530.00',"
                + "amount:'500.00',sellerTaxNo:'91310104MA1K000002'}"), analyse("xml", xml).getJSONObject("data"));
    }

    @Test
    void refusesEmptyUnknownAndUnreadableFiles() throws Exception {
        // Validation runs in order: an empty file, then an empty type, then an unknown type, each
        // with its own message.
        assertEquals("附件不能为空！", analyse("pdf", "").getString("message"));
        assertEquals("文件类型不能为空！", analyse("", "eA==").getString("message"));
        assertEquals("无法解析的文件类型！", analyse("doc", "eA==").getString("message"));
        // An OFD that opens but lacks the invoice labels is reported as a parse failure.
        assertEquals("解析失败", analyse("ofd", InvoiceSamples.ofd("收款收据", "金额：100.00")).getString("message"));
    }
}
