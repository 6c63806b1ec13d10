/*
 * Holds the invoice main fields read from a parsed XML invoice. Amounts stay as text, and the
 * untaxed amount is named amountWithoutTax here rather than amount as in FileAnalysisResponse.
 */
package com.calnelor.evat.common.domain.verify;

import lombok.Data;

/**
 * 集成平台XML解析结果
 */
@Data
public class AnalysisXmlResult {

    private InvoiceMainDTO invoiceMain;

    @Data
    public static class InvoiceMainDTO {
        /**
         * 发票号码
         */
        private String invoiceNo;
        /**
         * 开票日期 yyyyMMdd
         */
        private String paperDrewDate;
        /**
         * 价税合计
         */
        private String amountWithTax;
        /**
         * 不含税金额
         */
        private String amountWithoutTax;
        /**
         * 销方税号
         */
        private String sellerTaxNo;
    }
}
