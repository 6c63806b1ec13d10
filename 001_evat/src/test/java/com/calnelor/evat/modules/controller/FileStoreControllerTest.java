/*
 * Drives the file-store and FTP upload endpoints end to end through MockMvc under the test
 * profile. It then checks what they leave on disk, in the invoice-file table and on the FTP
 * server. call() posts JSON and returns the parsed reply, and invoice() builds a V2 upload whose
 * number comes from uniqueNo(), so rows from earlier runs in a shared database are not matched.
 * The FTP round-trip test switches the shared FileStoreProperties bean to FTP and must restore NAS
 * in a finally block, because every test in the context sees that bean. Stored content is checked
 * by decoding the Base64 fileEncode fields back to UTF-8 text.
 */
package com.calnelor.evat.modules.controller;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.calnelor.evat.common.constant.consist.FileStoreProperties;
import com.calnelor.evat.common.modules.ftp.FtpService;
import com.calnelor.evat.domain.TXfInvoiceFileEntity;
import com.calnelor.evat.modules.service.TXfInvoiceFileService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.ActiveProfiles;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@ActiveProfiles("test")
class FileStoreControllerTest {

    @Autowired
    private MockMvc mockMvc;

    /**
     * Shared settings bean: the tests read the NAS temp dir from it, and the FTP test changes the
     * default storage method on it, so every change must be undone before the test ends.
     */
    @Autowired
    private FileStoreProperties fileStoreProperties;

    @Autowired
    private TXfInvoiceFileService tXfInvoiceFileService;

    @Autowired
    private FtpService ftpService;

    /**
     * JUnit gives each test a fresh directory; it serves both as a path outside the NAS store and
     * as the local target for FTP downloads.
     */
    @TempDir
    Path tempDir;

    /**
     * Posts body as JSON and decodes the reply as UTF-8 so the Chinese messages compare correctly;
     * a null body is passed only to endpoints that take their argument from the path.
     */
    private JSONObject call(String url, Object body) throws Exception {
        String content = mockMvc.perform(post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSON.parseObject(content);
    }

    /**
     * Builds a V2 upload for invoice code 044001900111 and the given number, with fileName
     * invoice.pdf, so the tests look the record up with suffix pdf. The content is Base64 of its
     * UTF-8 bytes, so downloads can be compared as plain text.
     */
    private JSONObject invoice(String invoiceNo, String content) {
        JSONObject request = new JSONObject();
        request.put("businessId", "B" + invoiceNo);
        request.put("fileType", "1");
        request.put("venderId", "123456");
        request.put("invoiceCode", "044001900111");
        request.put("invoiceNo", invoiceNo);
        request.put("paperDrewDate", "20240105");
        request.put("fileName", "invoice.pdf");
        request.put("fileEncode", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
        return request;
    }

    /**
     * Takes the high 64 bits of a random UUID modulo 100000000, giving at most eight digits with
     * no zero padding. The remainder keeps the sign, so Math.abs is needed: -123456789012 %
     * 100000000 is -56789012, which becomes 56789012.
     */
    private String uniqueNo() {
        return String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 100000000L));
    }

    @Test
    void uploadStoresBytesOnNas() throws Exception {
        // Each run writes into a new subdirectory of the configured NAS temp dir, so the content
        // check cannot pick up a file left by an earlier run.
        Path dir = Path.of(fileStoreProperties.getNasTmpDir(), "v1-" + uniqueNo());
        JSONObject request = new JSONObject();
        request.put("filePath", dir.toString());
        request.put("fileName", "a.txt");
        request.put("fileEncode", Base64.getEncoder().encodeToString("nas-bytes".getBytes(StandardCharsets.UTF_8)));
        JSONObject result = call("/file/store/upload", request);
        // The whole reply is the assertion message, so a failing code shows the server's own
        // error.
        assertEquals("0", result.getString("code"), result.toJSONString());
        assertEquals("nas-bytes", Files.readString(dir.resolve("a.txt")));

        // NAS 存储目录之外的路径不写
        request.put("filePath", tempDir.toString());
        assertEquals("文件路径不在存储目录内，请确认后重试。", call("/file/store/upload", request).getString("message"));
        // The rejected path must stay untouched, not merely be answered with an error.
        assertFalse(tempDir.resolve("a.txt").toFile().exists());

        // filePath still points outside the store here, yet the reply is the required-parameter
        // message, so the empty-field check answers before the path check.
        request.remove("fileName");
        assertEquals("必填参数为空，请确认后重试。", call("/file/store/upload", request).getString("message"));
    }

    @Test
    void uploadV2ReplacesDownloadsAndRemoves() throws Exception {
        String invoiceNo = uniqueNo();
        // The first upload creates the record, which is then found by code, number and suffix pdf.
        assertEquals("0", call("/file/store/upload/V2", invoice(invoiceNo, "first")).getString("code"));
        TXfInvoiceFileEntity first = tXfInvoiceFileService.queryByInvoiceCodeAndNo("044001900111", invoiceNo, "pdf");
        assertTrue(new File(first.getPath()).exists());

        // A second upload for the same invoice keeps the record id but stores a new file and
        // deletes the earlier one from disk.
        assertEquals("0", call("/file/store/upload/V2", invoice(invoiceNo, "second")).getString("code"));
        TXfInvoiceFileEntity second = tXfInvoiceFileService.queryByInvoiceCodeAndNo("044001900111", invoiceNo, "pdf");
        assertEquals(first.getId(), second.getId());
        assertFalse(new File(first.getPath()).exists());

        // The JSON download returns Base64 in data.fileEncode, while the download/file variant
        // returns the raw bytes as the response body.
        JSONObject download = call("/file/store/download/" + second.getId(), null);
        assertEquals("second", new String(Base64.getDecoder().decode(download.getJSONObject("data").getString("fileEncode")), StandardCharsets.UTF_8));
        byte[] stream = mockMvc.perform(post("/file/store/download/file/" + second.getId())).andReturn().getResponse().getContentAsByteArray();
        assertArrayEquals("second".getBytes(StandardCharsets.UTF_8), stream);

        // second.getPath() was read before the removal, so it still names the file that removal
        // must delete.
        assertEquals("0", call("/file/store/remove/" + second.getId(), null).getString("code"));
        assertFalse(new File(second.getPath()).exists());
    }

    @Test
    void uploadV2OnFtpRoundTrips() throws Exception {
        String invoiceNo = uniqueNo();
        // FTP is the default for this upload only; restoring NAS in finally keeps later tests in
        // the same context storing on NAS even if the call throws.
        fileStoreProperties.setFileDefalutMehtod("FTP");
        try {
            assertEquals("0", call("/file/store/upload/V2", invoice(invoiceNo, "ftp-bytes")).getString("code"));
        } finally {
            fileStoreProperties.setFileDefalutMehtod("NAS");
        }
        TXfInvoiceFileEntity entity = tXfInvoiceFileService.queryByInvoiceCodeAndNo("044001900111", invoiceNo, "pdf");
        // Storage 1 marks the record as stored on FTP. The download below succeeds after the
        // default is back to NAS, so retrieval follows the record, not the current setting.
        assertEquals(1, entity.getStorage());
        JSONObject download = call("/file/store/download/" + entity.getId(), null);
        assertEquals("ftp-bytes", new String(Base64.getDecoder().decode(download.getJSONObject("data").getString("fileEncode")), StandardCharsets.UTF_8));

        assertEquals("0", call("/file/store/remove/" + entity.getId(), null).getString("code"));
        // After removal the id no longer yields the unknown-invoice reply but a file-not-obtained
        // message, so the lookup still resolves while the file is gone.
        assertEquals("未成功获取到文件！", call("/file/store/download/" + entity.getId(), null).getString("message"));
    }

    @Test
    void ftpUploadPutsFileOnServer() throws Exception {
        String name = uniqueNo() + ".txt";
        // The multipart part must be named file, and fileType is sent as a separate request
        // parameter.
        MockMultipartFile file = new MockMultipartFile("file", name, "text/plain", "ftp-upload".getBytes(StandardCharsets.UTF_8));
        String content = mockMvc.perform(multipart("/ftp/upload").file(file).param("fileType", "pdf"))
                .andReturn().getResponse().getContentAsString();
        assertEquals("0", JSON.parseObject(content).getString("code"));
        // The upload lands in a fixed remote directory. It is fetched into tempDir to compare its
        // content, then removed from the server so repeated runs do not accumulate files.
        assertTrue(ftpService.downloadFile("/home/wappftp/jxfp/temp/cost/", name, tempDir.toString()));
        assertEquals("ftp-upload", Files.readString(tempDir.resolve(name)));
        ftpService.removeFile("/home/wappftp/jxfp/temp/cost/", name);
    }

    @Test
    void refusesUnknownIdAndBadRequest() throws Exception {
        // Id 999999 is expected to be absent; download and remove both answer with the same
        // no-such-invoice message.
        assertEquals("查无此票！", call("/file/store/download/999999", null).getString("message"));
        assertEquals("查无此票！", call("/file/store/remove/999999", null).getString("message"));
        JSONObject request = invoice(uniqueNo(), "x");
        // fileType 9 is outside the accepted values; after that is restored, dropping invoiceNo
        // reaches the required-field check instead.
        request.put("fileType", "9");
        assertEquals("fileType参数错误", call("/file/store/upload/V2", request).getString("message"));
        request.put("fileType", "1");
        request.remove("invoiceNo");
        assertEquals("发票类型，发票号码不能为空", call("/file/store/upload/V2", request).getString("message"));
    }
}
