/*
 * MyBatis-Plus entity for table t_dx_ngs_input_invoice, one row per invoice submitted for NGS
 * input certification. Money and rate fields are BigDecimal, while the issue date and invoice age
 * stay as text. TDxNgsInputInvoiceEntityDto reuses all of these fields unchanged.
 */
package com.calnelor.evat.common.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import lombok.Data;

/**
 * 入账交票表（NGS进项认证发票汇总）
 */
@Data
@TableName("t_dx_ngs_input_invoice")
public class TDxNgsInputInvoiceEntity implements Serializable {

    /**
     * Auto-increment key generated by the database; leave it null on insert and MyBatis-Plus fills
     * it in from the generated key.
     */
    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 税款所属期
     */
    private String taxPeriod;

    /**
     * 购方税号
     */
    private String gfTaxNo;

    private String companyCode;

    private String jvCode;

    private String invoiceCode;

    private String invoiceNo;

    /**
     * 换票后的发票号码
     */
    private String newInvoiceNo;

    private String invoiceType;

    /**
     * 开票日期 yyyyMMdd
     */
    private String paperDrewDate;

    /**
     * scanTime, createTime and updateTime are java.util.Date, unlike paperDrewDate, which is a
     * string.
     */
    private Date scanTime;

    private String scanUser;

    private String venderid;

    private String vendername;

    /**
     * 成本中心
     */
    private String costCenter;

    private String taxCode;

    private BigDecimal taxRate;

    private BigDecimal taxAmount;

    private BigDecimal amountWithTax;

    private BigDecimal amountWithoutTax;

    /**
     * 凭证号
     */
    private String voucherNo;

    private String remark;

    /**
     * 票龄（天）
     */
    private String invoiceAge;

    /**
     * 服务类型
     */
    private String businessType;

    /**
     * 是否不动产
     */
    private String isImmovables;

    /**
     * 大类（业务流程类型）
     */
    private String largeCategory;

    private String uuid;

    private Date createTime;

    private Date updateTime;

}
