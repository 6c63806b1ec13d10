package com.calnelor.evat.common.domain.file;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 文件解析结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class FileAnalysisResponse {
    /**
     * 开票日期 yyyyMMdd
     */
    private String paperDrewDate;
    /**
     * 发票号码
     */
    private String invoiceNo;
    /**
     * 发票代码
     */
    private String invoiceCode;
    /**
     * 校验码
     */
    private String checkCode;
    /**
     * 价税合计
     */
    private String amountWithTax;
    /**
     * 不含税金额
     */
    private String amount;
    /**
     * 销方税号
     */
    private String sellerTaxNo;
}
