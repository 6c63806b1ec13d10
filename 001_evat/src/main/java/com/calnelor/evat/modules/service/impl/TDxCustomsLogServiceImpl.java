/*
 * Reads and writes customs payment certification log rows through the log mapper, offering lookup
 * by id, lookup by column map, insert, update by id and a filtered query for listing. saveLog
 * builds a fresh log row from one certification attempt and inserts it, stamping the time fields
 * with the current time. TDxCustomsServiceImpl.check calls saveLog after each certification
 * request, so one log row is written for each attempt that carries a payment number.
 */
package com.calnelor.evat.modules.service.impl;

import com.calnelor.evat.common.domain.customs.CustomsLogRequest;
import com.calnelor.evat.domain.TDxCustomsLogEntity;
import com.calnelor.evat.modules.mapper.TDxCustomsLogMapper;
import com.calnelor.evat.modules.service.TDxCustomsLogService;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 海关缴款书认证请求
 */
@Service
public class TDxCustomsLogServiceImpl implements TDxCustomsLogService {

    private static final Logger log = LoggerFactory.getLogger(TDxCustomsLogServiceImpl.class);

    @Autowired
    private TDxCustomsLogMapper tDxCustomsLogMapper;

    @Override
    public TDxCustomsLogEntity queryObject(Long id) {
        return tDxCustomsLogMapper.selectById(id);
    }

    @Override
    public List<TDxCustomsLogEntity> queryList(Map<String, Object> map) {

        // Keys are column names, each matched by equality against its value.
        return tDxCustomsLogMapper.selectByMap(map);
    }

    @Override
    public int save(TDxCustomsLogEntity tDxCustomsLog) {

        return tDxCustomsLogMapper.insert(tDxCustomsLog);
    }

    @Override
    public int update(TDxCustomsLogEntity tDxCustomsLog) {
        return tDxCustomsLogMapper.updateById(tDxCustomsLog);
    }

    /**
     * 保存认证日志
     */
    @Override
    public void saveLog(Long tDxCustomsId, String customsNo, String type, String userId, String userName,String requestResult) {

        log.info("保存认证请求:{}", requestResult);
        // With a null payment number nothing is inserted, and the method still returns normally.
        if (Objects.nonNull(customsNo)) {

            //保存认证日志
            TDxCustomsLogEntity tDxCustomsLogEntity = new TDxCustomsLogEntity();
            tDxCustomsLogEntity.setCustomsId(tDxCustomsId);
            tDxCustomsLogEntity.setCustomsNo(customsNo);
            // checkTime and createTime come from two separate new Date() calls, so they can differ
            // by a few milliseconds.
            tDxCustomsLogEntity.setCheckTime(new Date());
            tDxCustomsLogEntity.setType(type);
            tDxCustomsLogEntity.setUserId(userId);
            tDxCustomsLogEntity.setUserName(userName);
            tDxCustomsLogEntity.setCreateTime(new Date());
            tDxCustomsLogMapper.insert(tDxCustomsLogEntity);
        }
    }

    @Override
    public List<TDxCustomsLogEntity> paged(CustomsLogRequest params) {
        // Filtering and paging come from the mapper's selectListCustoms query applied to the
        // request object.
        return tDxCustomsLogMapper.selectListCustoms(params);
    }
}
