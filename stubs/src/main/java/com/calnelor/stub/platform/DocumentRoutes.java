/*
 * 替身：集成平台的版式文件接口（OFD解析、XML解析、PDF识别）。按请求里的文件算出结果，
 * 标签读法与 com.ele.parse 替代库相同。由 PlatformStub 注册到它的 HTTP 服务上。
 */
package com.calnelor.stub.platform;

import com.ele.parse.entity.FPEntity;
import com.ele.parse.utils.FPUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.DecimalNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * 路由：
 * POST /ofd/analysis {ofdEncode} → {code, message, result:{invoiceMain, imageUrl}}；
 * GET /ofd/image/{发票号码}.png → 空白占位图；
 * POST /xml/analysis {xmlEncode} → {code, message, result:{invoiceMain}}；
 * POST /pdf/discern {file} → {code, message, result:{taskId}}；
 * POST /pdf/discern/query {taskIds} → {code, message, result:{list:[{taskId, discernStatus, documentType, discernResult}]}}。
 * 应答格式同 PlatformStub 的约定。
 */
public final class DocumentRoutes {

    /** 识别成功 */
    private static final int DISCERN_SUCCESS = 1;
    /** 单据类型：发票 */
    private static final String DOCUMENT_INVOICE = "10010001";
    /** 单据类型：其他（非发票） */
    private static final String DOCUMENT_OTHER = "90009999";

    private static final Map<String, ObjectNode> DISCERN_TASKS = new ConcurrentHashMap<>();

    private DocumentRoutes() {
    }

    public static void register(HttpServer server) {
        server.createContext("/ofd/analysis", exchange -> answer(exchange, analysisOfd(exchange, readBody(exchange))));
        server.createContext("/ofd/image/", DocumentRoutes::blankImage);
        server.createContext("/xml/analysis", exchange -> answer(exchange, analysisXml(readBody(exchange))));
        server.createContext("/pdf/discern", exchange -> answer(exchange, discern(readBody(exchange))));
        server.createContext("/pdf/discern/query", exchange -> answer(exchange, discernQuery(readBody(exchange))));
    }

    private static ObjectNode analysisOfd(HttpExchange exchange, JsonNode body) {
        StringBuilder text = new StringBuilder();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(decode(body, "ofdEncode")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                if (entry.getName().contains("Pages/") && entry.getName().endsWith("Content.xml")) {
                    NodeList codes = parseXml(zip.readAllBytes()).getElementsByTagNameNS("*", "TextCode");
                    for (int i = 0; i < codes.getLength(); i++) {
                        text.append(codes.item(i).getTextContent()).append('\n');
                    }
                }
            }
        } catch (Exception e) {
            return PlatformStub.fail("1", "OFD解析失败：" + e.getMessage());
        }
        FPEntity fp = FPUtils.parseText(text.toString());
        if (fp.getFphm() == null) {
            return PlatformStub.fail("1", "OFD解析失败：未识别到发票信息");
        }
        ObjectNode result = PlatformStub.MAPPER.createObjectNode();
        result.putObject("invoiceMain")
                .put("invoiceNo", fp.getFphm())
                .put("invoiceCode", fp.getFpdm())
                .put("paperDrewDate", date(fp.getKprq()))
                .put("checkCode", fp.getJym())
                .put("amountWithTax", amount(fp.getJshj()))
                .put("amountWithoutTax", amount(fp.getHjje()))
                .put("sellerTaxNo", fp.getSeller_nsrsbh());
        result.put("imageUrl", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ofd/image/" + fp.getFphm() + ".png");
        return PlatformStub.ok(result);
    }

    private static ObjectNode analysisXml(JsonNode body) {
        Document xml;
        try {
            xml = parseXml(decode(body, "xmlEncode"));
        } catch (Exception e) {
            return PlatformStub.fail("1", "XML解析失败：" + e.getMessage());
        }
        String invoiceNo = element(xml, "InvoiceNumber");
        if (invoiceNo == null) {
            return PlatformStub.fail("1", "XML解析失败：未识别到发票信息");
        }
        ObjectNode result = PlatformStub.MAPPER.createObjectNode();
        result.putObject("invoiceMain")
                .put("invoiceNo", invoiceNo)
                .put("paperDrewDate", date(element(xml, "IssueTime")))
                .put("amountWithTax", amount(element(xml, "TotalTax-includedAmount")))
                .put("amountWithoutTax", amount(element(xml, "TotalAmWithoutTax")))
                .put("sellerTaxNo", element(xml, "SellerIdNum"));
        return PlatformStub.ok(result);
    }

    private static ObjectNode discern(JsonNode body) {
        FPEntity fp;
        try {
            fp = new FPUtils().setFPAttri(body.path("file").asText(""), null, true, false, false);
        } catch (Exception e) {
            return PlatformStub.fail("1", "PDF识别失败：" + e.getMessage());
        }
        ObjectNode detail = PlatformStub.MAPPER.createObjectNode()
                .put("invoiceNo", fp.getFphm())
                .put("invoiceCode", fp.getFpdm())
                .put("invoiceTime", date(fp.getKprq()))
                .put("checkCode", fp.getJym())
                .put("sellerTaxNo", fp.getSeller_nsrsbh());
        detail.set("totalAmount", number(fp.getHjje()));
        detail.set("totalAmountTaxNum", number(fp.getJshj()));
        String taskId = PlatformStub.newTaskId();
        DISCERN_TASKS.put(taskId, PlatformStub.MAPPER.createObjectNode()
                .put("taskId", taskId)
                .put("discernStatus", DISCERN_SUCCESS)
                .put("documentType", fp.getFphm() == null ? DOCUMENT_OTHER : DOCUMENT_INVOICE)
                .put("discernResult", detail.toString()));
        return PlatformStub.ok(PlatformStub.MAPPER.createObjectNode().put("taskId", taskId));
    }

    private static ObjectNode discernQuery(JsonNode body) {
        ObjectNode result = PlatformStub.MAPPER.createObjectNode();
        for (String taskId : body.path("taskIds").asText("").split(",")) {
            ObjectNode task = DISCERN_TASKS.get(taskId.trim());
            if (task == null) {
                return PlatformStub.fail("1", "任务不存在：" + taskId.trim());
            }
            result.withArray("list").add(task);
        }
        return PlatformStub.ok(result);
    }

    private static void blankImage(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        BufferedImage image = new BufferedImage(200, 120, BufferedImage.TYPE_INT_RGB);
        image.getGraphics().fillRect(0, 0, 200, 120);
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        send(exchange, png.toByteArray());
    }

    private static byte[] decode(JsonNode body, String field) {
        String content = body.path(field).asText("");
        if (content.isEmpty()) {
            throw new IllegalArgumentException("文件内容不能为空");
        }
        return Base64.getMimeDecoder().decode(content);
    }

    private static Document parseXml(byte[] bytes) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(bytes));
    }

    private static String element(Document xml, String localName) {
        NodeList nodes = xml.getElementsByTagNameNS("*", localName);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    /** 日期取前8位数字，如 2024年01月15日、2024-01-15 10:00:00 均为 20240115 */
    private static String date(String value) {
        String digits = value == null ? "" : value.replaceAll("\\D", "");
        return digits.length() < 8 ? null : digits.substring(0, 8);
    }

    private static String amount(String value) {
        return value == null ? null : value.replaceAll("[¥￥,\\s]", "");
    }

    /** 金额按印出的位数给出，如 1000.00 */
    private static JsonNode number(String value) {
        try {
            return value == null ? NullNode.instance : DecimalNode.valueOf(new BigDecimal(amount(value)));
        } catch (NumberFormatException e) {
            return NullNode.instance;
        }
    }

    private static JsonNode readBody(HttpExchange exchange) throws IOException {
        byte[] bytes = exchange.getRequestBody().readAllBytes();
        return bytes.length == 0 ? PlatformStub.MAPPER.createObjectNode() : PlatformStub.MAPPER.readTree(bytes);
    }

    private static void answer(HttpExchange exchange, ObjectNode answer) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        send(exchange, PlatformStub.MAPPER.writeValueAsBytes(answer));
    }

    private static void send(HttpExchange exchange, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
