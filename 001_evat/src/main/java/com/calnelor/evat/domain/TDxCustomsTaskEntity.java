/*
 * MyBatis-Plus entity for t_dx_customs_task, a queued check task for one customs voucher. It holds
 * what is sent, how often it has run, its status, the platform task id and the messages exchanged.
 */
package com.calnelor.evat.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 海关税款缴付任务表
 */
@Data
@TableName("t_dx_customs_task")
public class TDxCustomsTaskEntity implements Serializable {

  /**
   * Database auto-increment key.
   */
  @TableId(value = "id", type = IdType.AUTO)
  private Long id;

  /**
   * 海关缴款书主键
   */
  private Long customsId;

  /**
   * 缴款书号码
   */
  private String customsNo;

  /**
   * 购方税号
   */
  private String buyerTaxNo;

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
   * 任务状态，见 CronStatusEnum
   */
  private String status;

  /**
   * 执行次数
   */
  private Integer num;

  /**
   * 集成平台任务ID
   */
  private String taskId;

  /**
   * 请求报文
   */
  private String sendMsg;

  /**
   * 结果报文
   */
  private String resultMsg;

  /**
   * Unlike these timestamps, the amount, issue date and tax period fields are plain strings,
   * stored as given.
   */
  private Date createTime;

  private Date updateTime;

}
