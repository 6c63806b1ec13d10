/*
 * Holds the platform's OFD parse reply. Code "0" (CODE_SUCCESS) marks success, and result carries
 * the invoice main data and the layout image URL.
 */
package com.calnelor.evat.common.domain.verify;

import lombok.Data;

/**
 * 集成平台OFD解析响应
 */
@Data
public class AnalysisOfdResponse {

    public static final String CODE_SUCCESS = "0";

    private String code;

    private String message;

    private OfdResponseResult result;

    @Data
    public static class OfdResponseResult {
        /**
         * 发票主信息
         */
        private InvoiceMain invoiceMain;
        /**
         * 版式文件图片地址
         */
        private String imageUrl;
    }
}
