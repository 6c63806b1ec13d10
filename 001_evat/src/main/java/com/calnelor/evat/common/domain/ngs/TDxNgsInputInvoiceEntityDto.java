package com.calnelor.evat.common.domain.ngs;

import com.calnelor.evat.common.entity.TDxNgsInputInvoiceEntity;

/**
 * NGS进项认证发票汇总数据（接口返回），字段与汇总表一致
 */
public class TDxNgsInputInvoiceEntityDto extends TDxNgsInputInvoiceEntity {
}
