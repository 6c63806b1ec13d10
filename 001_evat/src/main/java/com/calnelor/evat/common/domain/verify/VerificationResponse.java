/*
 * Generic platform verification reply whose result type the caller chooses, for example
 * VerificationResult with main data and detail lines.
 */
package com.calnelor.evat.common.domain.verify;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 集成平台验真响应：发起时只带 taskId，推送结果时带 result
 */
@Data
public class VerificationResponse<T> implements Serializable {

    public static final String CODE_SUCCESS = "0";

    private String code;

    private String message;

    private String taskId;

    private T result;

    /**
     * Excluded from fastjson output, so serialising a response adds no extra boolean property;
     * true only when code is "0".
     */
    @JSONField(serialize = false)
    public boolean isOK() {
        return CODE_SUCCESS.equals(code);
    }

    /**
     * 验真结果：发票主信息及明细
     */
    @Data
    public static class VerificationResult implements Serializable {
        private InvoiceMain invoiceMain;
        private List<InvoiceDetail> invoiceDetails;
    }
}
