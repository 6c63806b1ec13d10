/*
 * MyBatis-Plus entity for t_dx_record_invoice_detail, one line item of a verified invoice; it
 * carries the same code-plus-number uuid as TDxRecordInvoiceEntity.
 */
package com.calnelor.evat.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 查验发票明细表
 */
@Data
@TableName("t_dx_record_invoice_detail")
public class TDxRecordInvoiceDetailEntity implements Serializable {

  @TableId(value = "id", type = IdType.AUTO)
  private Long id;

  /**
   * 发票代码 + 发票号码
   */
  private String uuid;

  private String invoiceCode;

  private String invoiceNo;

  /**
   * 明细序号
   */
  private String detailNo;

  /**
   * 货物或应税劳务名称
   */
  private String goodsName;

  /**
   * 规格型号
   */
  private String model;

  private String unit;

  /**
   * num, unitPrice, taxRate and taxAmount are all strings here, so arithmetic on them needs an
   * explicit conversion.
   */
  private String num;

  private String unitPrice;

  /**
   * 金额（不含税）
   */
  private String detailAmount;

  private String taxRate;

  private String taxAmount;

  /**
   * 商品税收分类编码
   */
  private String goodsTaxNo;

}
