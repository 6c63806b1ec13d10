/*
 * MyBatis-Plus entity for t_dx_customs_log, one row per check request on a customs voucher. It
 * ties the voucher, by customsId and customsNo, to the platform task id and the result that came
 * back.
 */
package com.calnelor.evat.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 海关缴款书认证操作日志
 */
@Data
@TableName("t_dx_customs_log")
public class TDxCustomsLogEntity implements Serializable {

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
   * 类型（认证目的）
   */
  private String type;

  /**
   * 勾选请求时间
   */
  private Date checkTime;

  /**
   * 任务ID
   */
  private String taskId;

  /**
   * 结果状态
   */
  private String resultStatus;

  /**
   * 结果报文
   */
  private String resultMsg;

  /**
   * 结果时间
   */
  private String checkResultTime;

  private String userId;

  private String userName;

  /**
   * Row creation time, a Date, unlike checkResultTime, which is kept as text.
   */
  private Date createTime;

}
