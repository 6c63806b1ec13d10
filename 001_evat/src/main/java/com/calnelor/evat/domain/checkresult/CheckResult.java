/*
 * A single audit record held as plain strings, including the audit date and the deducted tax
 * amount; Lombok's @Data generates its accessors, equals, hashCode and toString.
 */
package com.calnelor.evat.domain.checkresult;

import lombok.Data;

@Data
public class CheckResult {
    /**
     * 稽核相关说明
     */
    private String authRemark;
    /**
     * 稽核结果
     */
    private String authResult;
    /**
     * 稽核日期
     */
    private String authTime;
    /**
     * 稽核使用情况
     */
    private String authUse;
    /**
     * 海关缴款书号码
     */
    private String customsPaymentNo;
    /**
     * 已认证合计抵扣税额
     */
    private String effectiveTaxAmount;
    /**
     * 发票所属期
     */
    private String taxPeriod;
}
