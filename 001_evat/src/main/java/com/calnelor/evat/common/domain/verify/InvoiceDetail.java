package com.calnelor.evat.common.domain.verify;

import java.io.Serializable;

import lombok.Data;

/**
 * 发票明细行
 */
@Data
public class InvoiceDetail implements Serializable {
    /**
     * 货物或应税劳务名称
     */
    private String cargoName;
    /**
     * 规格型号
     */
    private String itemSpec;
    /**
     * 单位
     */
    private String quantityUnit;
    /**
     * 数量
     */
    private String quantity;
    /**
     * 单价
     */
    private String unitPrice;
    /**
     * 不含税金额
     */
    private String amountWithoutTax;
    /**
     * 税率
     */
    private String taxRate;
    /**
     * 税额
     */
    private String taxAmount;
    /**
     * 商品税收编码
     */
    private String goodsTaxNo;
}
