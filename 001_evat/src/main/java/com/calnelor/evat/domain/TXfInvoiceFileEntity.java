/*
 * MyBatis-Plus entity for one stored invoice attachment row in t_xf_invoice_file. It ties a file's
 * name, suffix, storage path and storage method to a business record and to an invoice's code,
 * number and date. Lombok generates the accessors, and invoiceNoCode is a query-only value with no
 * column behind it.
 */
package com.calnelor.evat.domain;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * 系统附件（发票文件）
 */
@Data
@TableName("t_xf_invoice_file")
public class TXfInvoiceFileEntity implements Serializable {

  /**
   * The database assigns this key on insert (IdType.AUTO), so it is null on a new entity until it
   * is saved.
   */
  @TableId(value = "id", type = IdType.AUTO)
  private Long id;

  /**
   * 业务单号
   */
  private String businessId;

  /**
   * 业务类型，见 BusinessTypeEnum
   */
  private String businessType;

  /**
   * 文件类型，见 XfFileType
   */
  private String fileType;

  private String venderId;

  private String invoiceCode;

  private String invoiceNo;

  private String paperDrewDate;

  private String fileName;

  /**
   * 文件后缀
   */
  private String fileSuffix;

  /**
   * 存储路径
   */
  private String path;

  /**
   * 存储方式：0 NAS，1 FTP
   */
  private Integer storage;

  /**
   * 扩展字段1（OFD 图片地址）
   */
  private String ext1;

  private Integer status;

  private Integer type;

  private String createUser;

  private String updateUser;

  private Date createTime;

  private Date updateTime;

  /**
   * 发票代码 + 发票号码，仅作查询条件
   */
  @TableField(exist = false)
  private String invoiceNoCode;

}
