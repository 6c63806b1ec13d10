/*
 * Filter for NGS input invoice summaries by source system, tax period, buyer tax number and a
 * lower id bound; paging defaults to page 1 with 10 rows.
 */
package com.calnelor.evat.common.domain.ngs;

import lombok.Data;

/**
 * NGS进项认证发票汇总查询条件
 */
@Data
public class NgdInputInvoiceQuery {

    /**
     * 来源系统，见 SystemOrigEnum
     */
    private String systemOrig;

    /**
     * 税款所属期
     */
    private String taxPeriod;

    /**
     * 购方税号
     */
    private String gfTaxNo;

    /**
     * 只查询大于该主键的数据
     */
    private Long id;

    private Integer pageNo = 1;

    private Integer pageSize = 10;
}
