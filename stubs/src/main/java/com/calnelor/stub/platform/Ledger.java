/*
 * 替身：税局的发票底账。发票及其明细来自 JSON 数据文件：系统属性 platform.ledger 指定的文件，
 * 未指定时为 stubs 里的 platform-ledger.json（测试者可编辑）。验真时按请求给出的各项比对。
 */
package com.calnelor.stub.platform;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;

final class Ledger {

    private final JsonNode invoices;

    private Ledger(JsonNode invoices) {
        this.invoices = invoices;
    }

    static Ledger load() {
        String file = System.getProperty("platform.ledger");
        try (InputStream in = file == null ? Ledger.class.getResourceAsStream("/platform-ledger.json") : Files.newInputStream(Path.of(file))) {
            return new Ledger(PlatformStub.MAPPER.readTree(in));
        } catch (IOException e) {
            throw new IllegalStateException("ledger cannot be read", e);
        }
    }

    /**
     * 按发票号码（给出发票代码时连同代码）查找，找不到为 null
     */
    JsonNode find(String invoiceNo, String invoiceCode) {
        for (JsonNode invoice : invoices) {
            JsonNode main = invoice.path("invoiceMain");
            if (invoiceNo.equals(text(main, "invoiceNo"))
                    && (invoiceCode.isEmpty() || invoiceCode.equals(text(main, "invoiceCode")))) {
                return invoice;
            }
        }
        return null;
    }

    /**
     * 验真：比对请求给出的开票日期、金额、价税合计、校验码，得出验真响应（不含 taskId）
     */
    ObjectNode verify(JsonNode request) {
        JsonNode invoice = find(text(request, "invoiceNo"), text(request, "invoiceCode"));
        if (invoice == null) {
            return PlatformStub.fail("2", "查无此票");
        }
        JsonNode main = invoice.path("invoiceMain");
        String mismatch = null;
        if (!text(request, "paperDrewDate").isEmpty()
                && !digits(text(request, "paperDrewDate")).equals(digits(text(main, "paperDrewDate")))) {
            mismatch = "开票日期";
        } else if (!sameAmount(text(request, "amount"), text(main, "amountWithoutTax"))) {
            mismatch = "金额";
        } else if (!sameAmount(text(request, "amountWithTax"), text(main, "amountWithTax"))) {
            mismatch = "价税合计";
        } else if (!text(main, "checkCode").endsWith(text(request, "checkCode"))) {
            mismatch = "校验码";
        }
        if (mismatch != null) {
            return PlatformStub.fail("3", "查验不一致：" + mismatch);
        }
        ObjectNode answer = PlatformStub.MAPPER.createObjectNode().put("code", "0").put("message", "查验成功");
        answer.set("result", invoice.deepCopy());
        return answer;
    }

    /**
     * 未给出时视为一致，给出时按数值比较
     */
    private static boolean sameAmount(String given, String expected) {
        if (given.isEmpty()) {
            return true;
        }
        try {
            return new BigDecimal(given).compareTo(new BigDecimal(expected)) == 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static String digits(String value) {
        return value.replaceAll("\\D", "");
    }

    static String text(JsonNode node, String field) {
        JsonNode value = node.path(field);
        return value.isNull() || value.isMissingNode() ? "" : value.asText().trim();
    }
}
