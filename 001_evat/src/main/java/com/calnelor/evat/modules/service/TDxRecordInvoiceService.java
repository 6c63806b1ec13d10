package com.calnelor.evat.modules.service;

import com.calnelor.evat.common.domain.verify.VerificationResponse;
import com.calnelor.evat.domain.TDxRecordInvoiceEntity;

import java.util.List;

public interface TDxRecordInvoiceService {

    TDxRecordInvoiceEntity selectOne(TDxRecordInvoiceEntity tDxRecordInvoiceEntity);

    Integer saveOrUpdate(TDxRecordInvoiceEntity tDxRecordInvoiceEntity);

    void verifySaveOrUpdate(VerificationResponse.VerificationResult verificationResult);

    /**
     * Paged by pageNo and pageSize. getNgsInputInvoiceCount takes the same filters, so the two can
     * be paired for a total count.
     */
    List<TDxRecordInvoiceEntity> getNgsInputInvoice(String taxPeriod, String gfTaxNo, String authStatus,
            String  uuid, int pageNo , int pageSize);

    int getNgsInputInvoiceCount(String taxPeriod, String gfTaxNo, String authStatus, String  uuid);

}
