/*
 * MyBatis-Plus entity for t_dx_customs, one row per customs payment voucher with its tax amounts,
 * check and entry states and processing times; Lombok generates accessors. The two tax amounts use
 * BigDecimal so they keep their exact decimal scale.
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
 * 申报表（海关支付凭证）
 */
@Data
@TableName("t_dx_customs")
public class TDxCustomsEntity implements Serializable {

  /**
   * Database auto-increment key, null until the row is inserted.
   */
  @TableId(value = "id", type = IdType.AUTO)
  private Long id;

  /**
   * 缴款书号码
   */
  private String customsNo;

  /**
   * 统一社会信用代码/纳税人识别号
   */
  private String companyTaxNo;

  /**
   * 购方名称
   */
  private String companyName;

  /**
   * 开票日期
   */
  private String paperDrewDate;

  /**
   * 应纳税额
   */
  private BigDecimal taxAmount;

  /**
   * 有效抵扣税额
   */
  private BigDecimal effectiveTaxAmount;

  /**
   * 认证状态，见 InvoiceCheckEnum
   */
  private String isCheck;

  /**
   * 税款所属期
   */
  private String taxPeriod;

  /**
   * 勾选时间
   */
  private String checkTime;

  /**
   * 撤销勾选时间
   */
  private String unCheckTime;

  /**
   * 签收时间
   */
  private String signTime;

  /**
   * 认证目的
   */
  private String checkPurpose;

  /**
   * 勾选说明
   */
  private String authRemark;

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

  /**
   * 来源，见 SourceTypeEnum
   */
  private String sourceType;

  /**
   * 入账状态，见 AccountStatusEnum
   */
  private String accountStatus;

  /**
   * 推送BMS状态
   */
  private String pushBmsStatus;

  /**
   * 账单状态
   */
  private String billStatus;

  /**
   * Only createTime and updateTime are Date values; the other time fields are kept as text, so no
   * parsing or formatting happens in this entity.
   */
  private Date createTime;

  private Date updateTime;

}
