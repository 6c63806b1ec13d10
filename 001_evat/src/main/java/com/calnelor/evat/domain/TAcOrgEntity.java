/*
 * MyBatis-Plus entity for the t_ac_org table holding an organization's name and taxno; Lombok
 * generates its accessors.
 */
package com.calnelor.evat.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 组织表
 */
@Data
@TableName("t_ac_org")
public class TAcOrgEntity implements Serializable {

  /**
   * Assigned by the database's auto-increment on insert.
   */
  @TableId(value = "id", type = IdType.AUTO)
  private Long id;

  /**
   * 组织名称
   */
  private String orgName;

  /**
   * 纳税人识别号
   */
  private String taxno;

}
