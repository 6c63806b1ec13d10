package com.calnelor.evat.modules.service;

import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.IService;
import com.calnelor.evat.common.domain.ngs.NgdInputInvoiceQuery;
import com.calnelor.evat.common.entity.TDxNgsInputInvoiceEntity;

public interface TDxNgsInputInvoiceService extends IService<TDxNgsInputInvoiceEntity> {

    /**
     * The scheduled job passes a yyyyMM period, null taxNo and invoiceId, and status "4", so nulls
     * must be accepted.
     */
    void saveNgsInputInvoice(String taxPeriod, String taxNo, String status, String invoiceId) throws InterruptedException;

    Page<TDxNgsInputInvoiceEntity> paged(NgdInputInvoiceQuery componentQuery);

}
