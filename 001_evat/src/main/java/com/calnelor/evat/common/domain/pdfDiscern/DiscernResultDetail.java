package com.calnelor.evat.common.domain.pdfDiscern;

import java.math.BigDecimal;

import lombok.Data;

/**
 * PDF识别内容
 */
@Data
public class DiscernResultDetail {
    /**
     * 发票号码
     */
    private String invoiceNo;
    /**
     * 发票代码
     */
    private String invoiceCode;
    /**
     * 开票日期 yyyyMMdd
     */
    private String invoiceTime;
    /**
     * 校验码
     */
    private String checkCode;
    /**
     * 合计金额（不含税）
     */
    private BigDecimal totalAmount;
    /**
     * 价税合计
     */
    private BigDecimal totalAmountTaxNum;
}
