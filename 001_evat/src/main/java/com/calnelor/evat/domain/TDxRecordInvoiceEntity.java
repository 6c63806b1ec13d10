/*
 * MyBatis-Plus entity for t_dx_record_invoice, the header row of a collected invoice: identity,
 * amounts, the two parties, status, authentication and business assignment. Line items live in
 * TDxRecordInvoiceDetailEntity and share the uuid built from invoiceCode and invoiceNo.
 */
package com.calnelor.evat.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 电子底账采集记录 - 进销项发票主信息表
 */
@Data
@TableName("t_dx_record_invoice")
public class TDxRecordInvoiceEntity implements Serializable {

  /**
   * Database auto-increment key, filled in on insert.
   */
  @TableId(value = "id", type = IdType.AUTO)
  private Long id;

  /**
   * 发票代码 + 发票号码
   */
  private String uuid;

  private String invoiceCode;

  private String invoiceNo;

  /**
   * 发票类型
   */
  private String invoiceType;

  /**
   * 开票日期
   */
  private Date invoiceDate;

  /**
   * 金额（不含税）
   */
  private BigDecimal invoiceAmount;

  /**
   * 可抵扣金额
   */
  private BigDecimal dkInvoiceamount;

  /**
   * 税额
   */
  private BigDecimal taxAmount;

  /**
   * 价税合计
   */
  private BigDecimal totalAmount;

  /**
   * 税率（明细税率不一时为空）
   */
  private BigDecimal taxRate;

  /**
   * The gf and xf groups each hold a name, a tax number, an address-and-phone text and a
   * bank-and-account text for one party.
   */
  private String gfName;

  private String gfTaxNo;

  private String gfAddressAndPhone;

  private String gfBankAndNo;

  private String xfName;

  private String xfTaxNo;

  private String xfAddressAndPhone;

  private String xfBankAndNo;

  private String checkCode;

  private String machinecode;

  /**
   * 销货清单标志
   */
  private String goodsListFlag;

  /**
   * 发票状态：0正常 2作废 3红冲 4异常
   */
  private String invoiceStatus;

  private String remark;

  /**
   * 是否有明细
   */
  private String detailYesorno;

  /**
   * 特殊行业发票种类
   */
  private String specialFlag;

  /**
   * 来源系统
   */
  private String sourceSystem;

  /**
   * 认证状态
   */
  private String authStatus;

  /**
   * 认证日期
   */
  private Date rzhDate;

  /**
   * 认证所属期（yyyyMM）
   */
  private String rzhBelongDate;

  private String companyCode;

  private String jvcode;

  /**
   * 业务流程类型
   */
  private String flowType;

  /**
   * 费用部门
   */
  private String costDeptId;

  /**
   * 签收（扫描）日期
   */
  private Date qsDate;

  private String venderid;

  private String vendername;

  private String taxCode;

  /**
   * 凭证号
   */
  private String certificateNo;

  /**
   * 换票状态
   */
  private String exchangeStatus;

  /**
   * The amounts and taxRate are BigDecimal, so they keep exact decimal scale, while status and
   * period fields such as rzhBelongDate are strings.
   */
  private Date createDate;

  private Date lastUpdateDate;

}
