/*
 * Wraps the invoice detail mapper with guarded queries and writes. selectOne and selectList build
 * optional equality filters from a sample entity. save and saveBatch insert rows, with saveBatch
 * chunking large lists. deleteByMap and selectListByUuid pass their conditions straight to the
 * mapper. Null or empty inputs return null or 0 without touching the database, except in
 * deleteByMap and selectListByUuid, which have no guard.
 */
package com.calnelor.evat.modules.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.calnelor.evat.domain.TDxRecordInvoiceDetailEntity;
import com.calnelor.evat.modules.mapper.TDxRecordInvoiceDetailMapper;
import com.calnelor.evat.modules.service.TDxRecordInvoiceDetailService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class TDxRecordInvoiceDetailServiceImpl implements TDxRecordInvoiceDetailService {

    private static final Logger log = LoggerFactory.getLogger(TDxRecordInvoiceDetailServiceImpl.class);

    @Autowired
    private TDxRecordInvoiceDetailMapper tDxRecordInvoiceDetailMapper;

    @Override
    public TDxRecordInvoiceDetailEntity selectOne(TDxRecordInvoiceDetailEntity tDxRecordInvoiceDetailEntity) {
        // A null sample returns null without querying.
        if (tDxRecordInvoiceDetailEntity == null) {
            return null;
        }
        LambdaQueryWrapper<TDxRecordInvoiceDetailEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Id is the only filter. A sample without an id gives a query with no condition at all.
        if (tDxRecordInvoiceDetailEntity.getId() != null) {
            queryWrapper.eq(TDxRecordInvoiceDetailEntity::getId, tDxRecordInvoiceDetailEntity.getId());
        }
        return tDxRecordInvoiceDetailMapper.selectOne(queryWrapper);
    }

    @Override
    public List<TDxRecordInvoiceDetailEntity> selectList(TDxRecordInvoiceDetailEntity tDxRecordInvoiceDetailEntity) {
        if (tDxRecordInvoiceDetailEntity == null) {
            return null;
        }
        LambdaQueryWrapper<TDxRecordInvoiceDetailEntity> queryWrapper = new LambdaQueryWrapper<>();
        if (tDxRecordInvoiceDetailEntity.getId() != null) {
            queryWrapper.eq(TDxRecordInvoiceDetailEntity::getId, tDxRecordInvoiceDetailEntity.getId());
        }
        if(StringUtils.isNotBlank(tDxRecordInvoiceDetailEntity.getUuid())){
            queryWrapper.eq(TDxRecordInvoiceDetailEntity::getUuid,tDxRecordInvoiceDetailEntity.getUuid());
        }
        return tDxRecordInvoiceDetailMapper.selectList(queryWrapper);
    }

    @Override
    public Integer save(TDxRecordInvoiceDetailEntity tDxRecordInvoiceDetailEntity) {
        // A null entity inserts nothing and reports 0 rows.
        if (tDxRecordInvoiceDetailEntity == null) {
            return 0;
        }
        return tDxRecordInvoiceDetailMapper.insert(tDxRecordInvoiceDetailEntity);
    }

    @Override
    public Integer saveBatch(List<TDxRecordInvoiceDetailEntity> invoiceDetailEntityList) {
        // Null or empty input returns 0. Otherwise it returns 1 no matter how many rows were
        // written.
        if (invoiceDetailEntityList == null || invoiceDetailEntityList.size() < 1) {
            return 0;
        }
        // Writes in chunks of 100. For example, 250 rows become three mapper calls of 100, 100 and
        // 50.
        ListUtils.partition(invoiceDetailEntityList, 100).forEach(itemList -> tDxRecordInvoiceDetailMapper.saveBatch(itemList));
        return 1;
    }

    @Override
    public Integer deleteByMap(Map<String, Object> columnMap) {
        return tDxRecordInvoiceDetailMapper.deleteByMap(columnMap);
    }

    @Override
    public List<TDxRecordInvoiceDetailEntity> selectListByUuid(List<String> uuids) {
        LambdaQueryWrapper<TDxRecordInvoiceDetailEntity> queryWrapper = new LambdaQueryWrapper<>();
        // Matches detail rows whose uuid is any value in the list, using a single IN condition.
        queryWrapper.in(TDxRecordInvoiceDetailEntity::getUuid, uuids);
        return tDxRecordInvoiceDetailMapper.selectList(queryWrapper);
    }
}
