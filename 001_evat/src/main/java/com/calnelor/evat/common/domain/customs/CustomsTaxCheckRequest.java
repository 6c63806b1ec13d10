/*
 * Request body for selecting a customs payment certificate for deduction. Amounts, dates and the
 * period are held as unparsed strings and the id as a Long; the class itself does no validation.
 */
package com.calnelor.evat.common.domain.customs;

import lombok.Data;

/**
 * 海关缴款书勾选请求
 */
@Data
public class CustomsTaxCheckRequest {

    /**
     * 海关缴款书主键
     */
    private Long customsId;

    /**
     * 海关缴款书号码
     */
    private String customsPaymentNo;

    /**
     * 纳税人识别号
     */
    private String taxNo;

    /**
     * 有效抵扣税额
     */
    private String effectiveTaxAmount;

    /**
     * 开票日期
     */
    private String dateIssued;

    /**
     * 勾选用途，见 AuthUseEnum
     */
    private String authUse;

    /**
     * 税款所属期
     */
    private String taxPeriod;

    /**
     * 版本
     */
    private String bb;

    private String debug;

    private String userId;

    private String userName;
}
