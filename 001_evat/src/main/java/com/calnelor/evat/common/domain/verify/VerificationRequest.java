package com.calnelor.evat.common.domain.verify;

import lombok.Data;

/**
 * 发票验真请求（发票特征数据）
 */
@Data
public class VerificationRequest {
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
    private String paperDrewDate;
    /**
     * 校验码（后六位即可）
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
     * 来源系统
     */
    private String systemOrig;
}
