package com.calnelor.evat.common.domain.customs;

import java.math.BigDecimal;

import lombok.Data;

/**
 * 海关缴款书抵扣信息（集成平台同步）
 */
@Data
public class CustomsTaxResultResponse {

    /**
     * 海关缴款书号码
     */
    private String customsPaymentNo;

    /**
     * 购方税号
     */
    private String buyerTaxNo;

    /**
     * 开票日期
     */
    private String dateIssued;

    /**
     * 应纳税额
     */
    private BigDecimal taxAmount;

    /**
     * 有效抵扣税额
     */
    private String effectiveTaxAmount;

    /**
     * 认证状态
     */
    private String authStatus;

    /**
     * 税款所属期
     */
    private String taxPeriod;

    /**
     * 认证时间（毫秒时间戳）
     */
    private String checkTime;

    /**
     * 签收时间
     */
    private String ensureTime;

    /**
     * 认证目的
     */
    private String authUse;

    /**
     * 管理状态
     */
    private String manageStatus;

    /**
     * 采集员
     */
    private String userName;

    /**
     * 异常信息
     */
    private String abnormalInfo;
}
