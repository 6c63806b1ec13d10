/*
 * MyBatis-Plus entity for t_invoice_tax_mapping. Each row maps a goods tax classification code to
 * a special-industry invoice kind, and the id is generated by the database.
 */
package com.calnelor.evat.common.entity;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.io.Serializable;

import lombok.Data;

/**
 * 发票字段映射：商品税收编码对应的特殊行业发票种类
 */
@Data
@TableName("t_invoice_tax_mapping")
public class TInvoiceTaxMappingEntity implements Serializable {

    @TableId(value = "id", type = IdType.AUTO)
    private Long id;

    /**
     * 商品税收分类编码
     */
    private String goodsTaxNo;

    /**
     * 特殊行业发票种类
     */
    private String invoiceType;

}
