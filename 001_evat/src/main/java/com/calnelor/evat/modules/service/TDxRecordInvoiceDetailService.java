/*
 * Data access for invoice detail rows. selectOne and selectList take an entity as their criterion,
 * save and saveBatch return Integer, deleteByMap takes a column-to-value map, and selectListByUuid
 * fetches details for a list of uuids.
 */
package com.calnelor.evat.modules.service;

import com.calnelor.evat.domain.TDxRecordInvoiceDetailEntity;

import java.util.List;
import java.util.Map;

public interface TDxRecordInvoiceDetailService {

    TDxRecordInvoiceDetailEntity selectOne(TDxRecordInvoiceDetailEntity tDxRecordInvoiceDetailEntity);

    List<TDxRecordInvoiceDetailEntity> selectList(TDxRecordInvoiceDetailEntity tDxRecordInvoiceDetailEntity);

    Integer save(TDxRecordInvoiceDetailEntity tDxRecordInvoiceDetailEntity);

    Integer saveBatch(List<TDxRecordInvoiceDetailEntity> tDxRecordInvoiceDetailEntityList);

    Integer deleteByMap(Map<String, Object> columns);

    /**
     * 根据uuid集合查询发票明细
     */
    List<TDxRecordInvoiceDetailEntity> selectListByUuid(List<String> uuidList);

}
