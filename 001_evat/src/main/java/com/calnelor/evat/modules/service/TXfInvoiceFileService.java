package com.calnelor.evat.modules.service;

import com.calnelor.evat.domain.TXfInvoiceFileEntity;

import java.util.List;

/**
 * Invoice file records. queryByInvoiceCodeAndNo returns one entity rather than a list for a code,
 * number and file suffix.
 */
public interface TXfInvoiceFileService {

    TXfInvoiceFileEntity selectOne(TXfInvoiceFileEntity tXfInvoiceFileEntity);

    int save(TXfInvoiceFileEntity tXfInvoiceFileEntity);

    int updateById(TXfInvoiceFileEntity tXfInvoiceFileEntity);

    List<TXfInvoiceFileEntity> findList(TXfInvoiceFileEntity tXfInvoiceFileEntity);

    /**
     * 根据 invoiceCode、invoiceNo、fileSuffix 查询文件
     */
    TXfInvoiceFileEntity queryByInvoiceCodeAndNo(String invoiceCode, String invoiceNo, String fileSuffix);

    TXfInvoiceFileEntity queryById(String invoiceFileId);
}
