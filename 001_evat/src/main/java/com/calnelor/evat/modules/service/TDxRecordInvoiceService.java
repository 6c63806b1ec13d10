package com.calnelor.evat.modules.service;

import com.calnelor.evat.common.domain.verify.VerificationResponse;
import com.calnelor.evat.domain.TDxRecordInvoiceEntity;

import java.util.List;

public interface TDxRecordInvoiceService {

    TDxRecordInvoiceEntity selectOne(TDxRecordInvoiceEntity tDxRecordInvoiceEntity);

    Integer saveOrUpdate(TDxRecordInvoiceEntity tDxRecordInvoiceEntity);

    void verifySaveOrUpdate(VerificationResponse.VerificationResult verificationResult);

    /**
     * Paged by pageNo and pageSzie. getNgsInputInvoiceCount takes the same filters, so the two can
     * be paired for a total count.
     */
    List<TDxRecordInvoiceEntity> getNgsInputInvoice(String taxPeriod, String taxNo, String type,
            String  invoiceCode, int pageNo , int pageSzie);

    int getNgsInputInvoiceCount(String taxPeriod, String taxNo, String type, String  invoiceCode);

}
