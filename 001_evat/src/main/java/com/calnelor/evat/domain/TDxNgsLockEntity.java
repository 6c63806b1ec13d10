/*
 * MyBatis-Plus entity for t_dx_ngs_lock, a per-operation-type lock flag with creation and update
 * times; Lombok generates accessors.
 */
package com.calnelor.evat.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 入账锁定表
 */
@Data
@TableName("t_dx_ngs_lock")
public class TDxNgsLockEntity implements Serializable {

  /**
   * Database auto-increment key, filled in on insert.
   */
  @TableId(value = "id", type = IdType.AUTO)
  private Long id;

  /**
   * 操作类型，见 NgsLockOperationTypeEnum
   */
  private String operationType;

  /**
   * 是否锁定，见 NgsIsLockEnum
   */
  private Integer isLock;

  private Date createTime;

  private Date updateTime;

}
