package com.calnelor.evat.domain;

import java.io.Serializable;

import lombok.Data;

/**
 * 非商品发票上传明细
 */
@Data
public class TXfNoneBusinessUploadDetailEntity implements Serializable {

  /**
   * 税率
   */
  private String taxRate;

  /**
   * 业务类型
   */
  private String bussinessType;

}
