/*
 * Message sent to BMS with a verification outcome: common fields and a sign wrap a Param. Because
 * Param extends InvoiceMain, the invoice header fields sit beside code, message, taskId and the
 * detail items in one flat object.
 */
package com.calnelor.evat.common.domain.verify;

import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 验真结果反馈BMS的报文，sign 由公共参数和 param 的JSON计算
 */
@Data
public class BMSCheckResponse {

    private String appName;

    private String source;

    private String timestamp;

    private String format;

    private String version;

    private String sign;

    private Param param;

    /**
     * 业务参数：成功时为发票主信息及明细，失败时只有 code、message、taskId
     */
    @Data
    @NoArgsConstructor
    @EqualsAndHashCode(callSuper = true)
    public static class Param extends InvoiceMain {
        /**
         * 0 成功，-1 失败
         */
        private String code;

        private String message;

        private String taskId;

        private List<InvoiceDetail> items;

        /**
         * Failure shortcut: sets only the three status fields and leaves every inherited invoice
         * field and items null.
         */
        public Param(String code, String message, String taskId) {
            this.code = code;
            this.message = message;
            this.taskId = taskId;
        }
    }
}
