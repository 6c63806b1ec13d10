package com.calnelor.evat.modules.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.evat.common.domain.ngs.NgdInputInvoiceQuery;
import com.calnelor.evat.common.entity.TDxNgsInputInvoiceEntity;

public interface TDxNgsInputInvoiceService extends IService<TDxNgsInputInvoiceEntity> {

    /**
     * The scheduled job passes a yyyyMM period, null gfTaxNo and uuid, and authStatus "4", so nulls
     * must be accepted.
     */
    void saveNgsInputInvoice(String taxPeriod, String gfTaxNo, String authStatus, String uuid) throws InterruptedException;

    Page<TDxNgsInputInvoiceEntity> paged(NgdInputInvoiceQuery query);

}
