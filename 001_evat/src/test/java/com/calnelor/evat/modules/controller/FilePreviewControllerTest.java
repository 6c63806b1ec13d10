package com.calnelor.evat.modules.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.PlatformTestBase;
import com.calnelor.evat.domain.TDxRecordInvoiceDetailEntity;
import com.calnelor.evat.domain.TDxRecordInvoiceEntity;
import com.calnelor.evat.modules.mapper.TDxRecordInvoiceDetailMapper;
import com.calnelor.evat.modules.mapper.TDxRecordInvoiceMapper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Date;

import javax.imageio.ImageIO;

import org.apache.commons.lang3.StringUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;

/**
 * Stores invoice files through /file/store/upload/V2 and checks the /file/preview pages built from
 * them. Record rows inserted through the mappers supply the seller, buyer, line items and total
 * that the previews show. An XML upload yields a generated PDF preview file, while an OFD upload's
 * image is embedded only when it is fetched from the platform. A PDF is previewed as itself, and
 * unknown IDs return fixed messages. Preview URLs are keyed by the record uuid, which is the
 * invoice code followed by the number.
 */
class FilePreviewControllerTest extends PlatformTestBase {

    /**
     * This XML is minimal. The preview content comes from the record rows, and the download must
     * return this text unchanged.
     */
    private static final String XML = "<EInvoice><InvoiceNumber>24440000000000000077</InvoiceNumber></EInvoice>";

    @Autowired
    private TDxRecordInvoiceMapper tDxRecordInvoiceMapper;

    @Autowired
    private TDxRecordInvoiceDetailMapper tDxRecordInvoiceDetailMapper;

    /**
     * Returns the raw body, because preview pages are HTML or text, not JSON.
     */
    private String page(String url) throws Exception {
        return mockMvc.perform(get(url)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
    }

    /**
     * genPreviewFile true asks the upload to build a preview. The file content travels
     * base64-encoded in fileEncode.
     */
    private JSONObject invoiceFile(String invoiceCode, String invoiceNo, String fileName, byte[] content) {
        return new JSONObject().fluentPut("businessId", invoiceCode + invoiceNo).fluentPut("fileType", "1").fluentPut("venderId", "123456")
                .fluentPut("invoiceCode", invoiceCode).fluentPut("invoiceNo", invoiceNo).fluentPut("paperDrewDate", "20240105")
                .fluentPut("fileName", fileName).fluentPut("fileEncode", Base64.getEncoder().encodeToString(content)).fluentPut("genPreviewFile", true);
    }

    /**
     * Returns the data object, whose previewFile holds a filePath, or is an empty string when no
     * preview was made.
     */
    private JSONObject upload(JSONObject request) throws Exception {
        String content = mockMvc.perform(post("/file/store/upload/V2").contentType(MediaType.APPLICATION_JSON).content(request.toJSONString()))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSON.parseObject(content).getJSONObject("data");
    }

    /**
     * defaultString turns a null code into "", so a digital invoice's uuid is just its number. The
     * detail row shares that uuid, which links it to the invoice.
     */
    private TDxRecordInvoiceEntity recordInvoice(String invoiceCode, String invoiceNo) {
        TDxRecordInvoiceEntity invoice = new TDxRecordInvoiceEntity();
        invoice.setUuid(StringUtils.defaultString(invoiceCode) + invoiceNo);
        invoice.setInvoiceCode(invoiceCode);
        invoice.setInvoiceNo(invoiceNo);
        invoice.setInvoiceDate(new Date());
        invoice.setXfName("广州测试销售有限公司");
        invoice.setGfName("深圳测试购买有限公司");
        invoice.setInvoiceAmount(new BigDecimal("100.00"));
        invoice.setTaxAmount(new BigDecimal("13.00"));
        invoice.setTotalAmount(new BigDecimal("113.00"));
        tDxRecordInvoiceMapper.insert(invoice);
        TDxRecordInvoiceDetailEntity detail = new TDxRecordInvoiceDetailEntity();
        detail.setUuid(invoice.getUuid());
        detail.setDetailNo("1");
        detail.setGoodsName("办公用纸");
        detail.setDetailAmount("100.00");
        tDxRecordInvoiceDetailMapper.insert(detail);
        return invoice;
    }

    @Test
    void xmlInvoiceGetsPdfPreviewAndPages() throws Exception {
        TDxRecordInvoiceEntity invoice = recordInvoice("044001900222", "00000077");
        JSONObject request = invoiceFile(invoice.getInvoiceCode(), invoice.getInvoiceNo(), "invoice.xml", XML.getBytes(StandardCharsets.UTF_8));
        // The preview is a PDF on local disk. Its text must include the seller and the goods taken
        // from the records, since neither appears in the XML.
        String previewPath = upload(request).getJSONObject("previewFile").getString("filePath");
        try (PDDocument pdf = PDDocument.load(new File(previewPath))) {
            String text = new PDFTextStripper().getText(pdf);
            assertTrue(text.contains("广州测试销售有限公司") && text.contains("办公用纸"), text);
        }

        // The HTML view shows the buyer, the goods and the total 113.00 (100.00 plus 13.00 tax).
        String html = page("/file/preview/" + invoice.getUuid() + ".html");
        assertTrue(html.contains("深圳测试购买有限公司") && html.contains("办公用纸") && html.contains("113.00"), html);
        assertTrue(page("/file/preview/" + invoice.getUuid() + ".xml").contains("广州测试销售有限公司"));
        // The .pdf view embeds the PDF as a base64 data URI.
        assertTrue(page("/file/preview/" + invoice.getUuid() + ".pdf").contains("data:application/pdf;base64,"));
        // download returns the stored XML exactly as uploaded.
        assertEquals(XML, page("/file/preview/download/" + invoice.getUuid()));

        // 全电发票没有发票代码，按号码生成预览
        TDxRecordInvoiceEntity digital = recordInvoice(null, "24440000000000000077");
        request = invoiceFile(null, digital.getInvoiceNo(), "invoice.xml", XML.getBytes(StandardCharsets.UTF_8));
        // With no invoice code, a preview PDF is still generated from the number alone.
        assertTrue(upload(request).getJSONObject("previewFile").getString("filePath").endsWith(".pdf"));
    }

    @Test
    void ofdInvoiceGetsImagePreview(@TempDir Path dir) throws Exception {
        // The stub serves this image. The page must embed the downloaded bytes unchanged, labelled
        // image/jpeg.
        String imageUrl = PLATFORM_URL + "/ofd/image/00000078.png";
        upload(invoiceFile("044001900222", "00000078", "invoice.ofd", "ofd".getBytes(StandardCharsets.UTF_8)).fluentPut("ext1", imageUrl));
        String html = page("/file/preview/04400190022200000078.html");
        assertTrue(html.contains("data:image/jpeg;base64," + Base64.getEncoder().encodeToString(HttpUtil.downloadBytes(imageUrl))), html);

        // 图片只从集成平台下载
        File png = dir.resolve("page.png").toFile();
        // A real PNG on local disk, passed as a file: URI in ext1, must not produce a preview, so
        // previewFile comes back empty.
        ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "png", png);
        assertEquals("", upload(invoiceFile("044001900222", "00000079", "invoice.ofd", "ofd".getBytes(StandardCharsets.UTF_8))
                .fluentPut("ext1", png.toURI().toString())).getString("previewFile"));
    }

    @Test
    void pdfIsPreviewedAsPdfBesideAnImage() throws Exception {
        // Only a PDF header is stored, because the page embeds the stored bytes as they are.
        byte[] pdf = "%PDF-1.4".getBytes(StandardCharsets.UTF_8);
        upload(invoiceFile("044001900222", "00000080", "invoice.pdf", pdf));
        // A JPEG for the same invoice is uploaded after the PDF, and the .pdf view must still show
        // the PDF.
        upload(invoiceFile("044001900222", "00000080", "invoice.jpg", new byte[]{(byte) 0xff, (byte) 0xd8}));
        String html = page("/file/preview/04400190022200000080.pdf");
        assertTrue(html.contains("data:application/pdf;base64," + Base64.getEncoder().encodeToString(pdf)), html);
    }

    @Test
    void unknownInvoiceShowsMessage() throws Exception {
        // For an unknown uuid the HTML view and the download share one message, while the XML view
        // uses a shorter one.
        assertTrue(page("/file/preview/nothing.html").contains("未获取到业务数据，请确认后重试。"));
        assertTrue(page("/file/preview/nothing.xml").contains("未获取到业务数据。"));
        assertEquals("未获取到业务数据，请确认后重试。", page("/file/preview/download/nothing"));
    }
}
