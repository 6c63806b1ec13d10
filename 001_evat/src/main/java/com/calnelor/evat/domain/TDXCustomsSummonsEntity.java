/*
 * MyBatis-Plus entity for t_dx_customs_summons; Lombok generates its accessors.
 */
package com.calnelor.evat.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 海关查验通知记录表
 */
@Data
@TableName("t_dx_customs_summons")
public class TDXCustomsSummonsEntity implements Serializable {

  /**
   * Left null on insert and filled in from the database's auto-increment.
   */
  @TableId(value = "id", type = IdType.AUTO)
  private Long id;

  /**
   * 缴款书号码
   */
  private String invoiceNo;

  /**
   * 勾选状态，见 InvoiceCheckEnum
   */
  private Integer isCheck;

}
