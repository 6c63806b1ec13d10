package com.calnelor.evat.common.domain.verify;

import java.io.Serializable;

import lombok.Data;

/**
 * 发票主信息
 */
@Data
public class InvoiceMain implements Serializable {
    /**
     * 发票代码
     */
    private String invoiceCode;
    /**
     * 发票号码
     */
    private String invoiceNo;
    /**
     * 发票类型
     */
    private String invoiceType;
    /**
     * 开票日期 yyyyMMdd
     */
    private String paperDrewDate;
    /**
     * 校验码
     */
    private String checkCode;
    /**
     * 机器编码
     */
    private String machineCode;
    /**
     * 不含税金额
     */
    private String amountWithoutTax;
    /**
     * 税额
     */
    private String taxAmount;
    /**
     * 价税合计
     */
    private String amountWithTax;
    /**
     * 购方名称
     */
    private String purchaserName;
    /**
     * 购方税号
     */
    private String purchaserTaxNo;
    /**
     * 购方地址电话
     */
    private String purchaserAddrTel;
    /**
     * 购方开户行及账号
     */
    private String purchaserBankInfo;
    /**
     * 销方名称
     */
    private String sellerName;
    /**
     * 销方税号
     */
    private String sellerTaxNo;
    /**
     * 销方地址电话
     */
    private String sellerAddrTel;
    /**
     * 销方开户行及账号
     */
    private String sellerBankInfo;
    /**
     * 清单标志
     */
    private String goodsListFlag;
    /**
     * 发票状态 1正常 0作废
     */
    private String status;
    /**
     * 红冲标志 1、2 红冲
     */
    private String redFlag;
    /**
     * 备注
     */
    private String remark;
}
