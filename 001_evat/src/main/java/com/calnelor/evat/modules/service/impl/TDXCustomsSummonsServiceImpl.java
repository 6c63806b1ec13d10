/*
 * Sets the check flag on customs summons rows through the update support that MyBatis-Plus's
 * ServiceImpl provides over the summons mapper.
 */
package com.calnelor.evat.modules.service.impl;

import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.calnelor.evat.domain.TDXCustomsSummonsEntity;
import com.calnelor.evat.modules.mapper.TDXCustomsSummonsMapper;
import com.calnelor.evat.modules.service.TDXCustomsSummonsService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class TDXCustomsSummonsServiceImpl extends ServiceImpl<TDXCustomsSummonsMapper, TDXCustomsSummonsEntity> implements TDXCustomsSummonsService {

    private static final Logger log = LoggerFactory.getLogger(TDXCustomsSummonsServiceImpl.class);

    @Override
    public void updateIsCheck(String customsNo, Integer isCheck) {
        LambdaUpdateWrapper<TDXCustomsSummonsEntity> updateWrapper = new LambdaUpdateWrapper<>();
        // The match is on the invoice number column, so customsNo must carry the value stored
        // there; every matching row gets the new flag, and none changes if nothing matches.
        updateWrapper.eq(TDXCustomsSummonsEntity::getInvoiceNo, customsNo);
        updateWrapper.set(TDXCustomsSummonsEntity::getIsCheck, isCheck);
        this.update(updateWrapper);
    }
}
