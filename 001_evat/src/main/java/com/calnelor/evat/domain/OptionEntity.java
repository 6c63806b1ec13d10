/*
 * Serializable value-label pair for option lists, with Lombok generating accessors, equals and
 * hashCode.
 */
package com.calnelor.evat.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 下拉选项（字典查询结果）：value 为键，label 为对应值
 */
@Data
public class OptionEntity implements Serializable {

  private String value;

  private String label;

  /**
   * 费用类型名称
   */
  private String costTypeName;

}
